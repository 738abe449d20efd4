/*
 * Response wrapping an OrderIsCompleteVO, which holds a total count and a modification time string
 * behind plain getters and setters.
 */
package com.evrodor.yeemiao.model.api.response;

public class ALPayOrderIsCompleteResponse extends JsonResponse<ALPayOrderIsCompleteResponse.OrderIsCompleteVO> {

    /**
     * A non-static inner class, so creating one with new needs an enclosing
     * ALPayOrderIsCompleteResponse instance.
     */
    public class OrderIsCompleteVO {
        private int total;
        private String modifyTime;

        public int getTotal() {
            return total;
        }

        public String getModifyTime() {
            return modifyTime;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public void setModifyTime(String modifyTime) {
            this.modifyTime = modifyTime;
        }
    }
}
