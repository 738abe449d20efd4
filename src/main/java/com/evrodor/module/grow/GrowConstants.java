package com.evrodor.module.grow;

import com.evrodor.module.base.model.vo.GrowEvaluationDetails;

/**
 * Constants of the growth module.
 */
public class GrowConstants {

    /**
     * Maps an assessment's assessType to the type code its analytics events carry, the same codes
     * the archive list sends when an assessment row is shown (behaviour 1, sleep 2, nutrition 3).
     */
    public static class AssessTypeMapper {
        public static int toTypeCode(int assessType) {
            if (assessType == GrowEvaluationDetails.AssessType.BEHAVIOR_ACCESS_TYPE) {
                return 1;
            } else if (assessType == GrowEvaluationDetails.AssessType.SLEEP_ACCESS_TYPE) {
                return 2;
            } else if (assessType == GrowEvaluationDetails.AssessType.NUTRITION_ACCESS_TYPE) {
                return 3;
            }
            return 0;
        }
    }
}
