/*
 * Declares a JSON response whose payload is a list of section entries, each holding a question id,
 * a section code and a section name.
 */
package com.evrodor.yeemiao.api.response;

import com.evrodor.yeemiao.model.api.response.JsonResponse;

import java.io.Serializable;
import java.util.List;

public class GetSectionsResponse extends JsonResponse<List<GetSectionsResponse.GetSections>>{
	
	
	public class GetSections implements Serializable {
		public long questionId;
		public String sectionCode;
		public String sectionName;
	}
}
