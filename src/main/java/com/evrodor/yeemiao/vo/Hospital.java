/*
 * Extends the stored hospital record with a service setting and a list of working days, and turns
 * that schedule into Chinese display text. The constructor copies the base columns from another
 * record, and mergeSetting then overwrites the three service flags from setting, so it must run
 * after setting is assigned. getVaccinatedDateString groups working days by date type, sorts them
 * by value and merges days that share the same hours, while getHomePageServiceDay builds a
 * one-line summary. Equality and hashing look only at id.
 */
package com.evrodor.yeemiao.vo;

import android.text.TextUtils;
import android.util.SparseArray;

import com.evrodor.module.base.model.db.DBHospital;
import com.evrodor.yeemiao.util.TimeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeSet;

public class Hospital extends DBHospital{

	private static final long serialVersionUID = -2995034661179381802L;

	/**
	 * Service flags held apart from the hospital's own columns until mergeSetting copies them onto
	 * isAppointment, isDigital and isPayment.
	 */
	public static class HospitalSetting implements Serializable{
		/**
		 * 是否可预约
		 */
		public int isAppoint;
		/**
		 * 是否数字化
		 */
		public int isDigital;
		/**
		 * 是否可在线交费
		 */
		public int isPayment;
	}

	/**
	 * Schedule read by both text methods; when it is null or empty, both of them return an empty
	 * string.
	 */
	private List<WorkDay> workingDays;

	public Hospital(DBHospital hospital) {
		fill(hospital);
	}

	public String getVaccinatedDateString(){
		return getVaccinatedDateString(false);

	}

	/**
	 * Only the value 1 counts as bookable; 0 or any other value returns false.
	 */
	public boolean isCanMakeAppointment(){
		if(isAppointment == 1){
			return true;
		}
		return false;
	}

	/**
	 * 合并 HospitalSetting
	 */
	public void mergeSetting() {
		// With no setting, the flags keep the values copied from the source record.
		if (setting != null) {
			setIsAppointment(setting.isAppoint);
			setIsDigital(setting.isDigital);
			setIsPayment(setting.isPayment);
		}
	}

	public HospitalSetting setting;

	/**
	 * Builds one segment per distinct service time within each date type; lineBreak adds a
	 * semicolon and CRLF after every segment, otherwise segments run together with no separator.
	 */
	public String getVaccinatedDateString(boolean lineBreak){
		String dateStr = "";
		if(workingDays != null && workingDays.size() != 0){
			//1.按类型分类
			SparseArray<List<WorkDay>> dateMap = new SparseArray<List<WorkDay>>();
			// SparseArray keeps its keys in ascending order, so weekly entries (type 1) come out
			// before monthly ones (2) and month periods (3).
			for(WorkDay workDay : workingDays){
				List<WorkDay> typeDateList = dateMap.get(workDay.dateType);
				if(typeDateList == null){
					typeDateList = new ArrayList<WorkDay>();
					dateMap.put(workDay.dateType, typeDateList);
				}
				typeDateList.add(workDay);
			}
			//2. 在类型下,按时间分类
			StringBuilder buffer = new StringBuilder();

			for (int i = 0; i < dateMap.size(); i++) {
				int dateType = dateMap.keyAt(i);
				List<WorkDay> typeDateList = dateMap.valueAt(i);
				// Sorts only the new per-type list, so the order of workingDays is untouched; the
				// lower dateValue is listed first.
				Collections.sort(typeDateList, new Comparator<WorkDay>() {

					@Override
					public int compare(WorkDay lhs, WorkDay rhs) {
						//依照dateValue排序
						return lhs.dateValue > rhs.dateValue ? 1 : (lhs.dateValue < rhs.dateValue ? -1 : 0) ;
					}

				});
				// Keyed by service time in first-seen order, so each group is placed by its lowest
				// dateValue.
				LinkedHashMap<String, String> typeDateMap = new LinkedHashMap<String, String>();
				for (WorkDay wd : typeDateList) {
					String serviceTime = wd.getServiceTime();
					// Days whose getServiceTime returns null have no complete time range and are
					// left out of the text.
					if(serviceTime != null){
						if(typeDateMap.get(wd.getServiceTime()) == null){
							// For example, weekly days 1 and 3 that both open 08:00-11:30 give
							// '每周一', then '每周一/三' on the second day, and the loop below emits
							// '每周一/三(08:00-11:30)'.
							typeDateMap.put(wd.getServiceTime(), wd.getChineseDateHeader(dateType) + wd.getChineseWeekIndex());
						}else{
							String tmpDateStr = typeDateMap.get(wd.getServiceTime());
							tmpDateStr += "/" + wd.getChineseWeekIndex();
							typeDateMap.put(wd.getServiceTime(), tmpDateStr);
						}
					}
				}

				Iterator<Entry<String, String>> iter = typeDateMap.entrySet().iterator();

				while (iter.hasNext()) {
					Map.Entry<String,String> entry = iter.next();
					// Monthly days get the '日' footer, so values 5 and 20 with the same hours
					// print as '每月5/20日(hours)'.
					buffer.append(entry.getValue() + WorkDay.getChineseDateFooter(dateType) + "(" + entry.getKey()+")");
					if(lineBreak){
						buffer.append(";\r\n");
					}

				}
			}
			dateStr = buffer.toString();
		}
		return dateStr;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only id feeds the hash, matching equals; a null id hashes to 31 * 1 + 0 = 31.
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same runtime class, so a subclass instance with the same id is not
		// equal.
		if (getClass() != obj.getClass())
			return false;
		Hospital other = (Hospital) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}


	/**
	 * 复制基本字段
	 */
	private void fill(DBHospital source) {
		// Copies ten base columns; setting and workingDays are not taken from the source.
		this.id = source.getId();
		this.address = source.getAddress();
		this.name = source.getName();
		this.lng = source.getLng();
		this.lat = source.getLat();
		this.telephone = source.getTelephone();
		this.isAppointment = source.getIsAppointment();
		this.isDigital = source.getIsDigital();
		this.isPayment = source.getIsPayment();
		this.sourceType = source.getSourceType();
	}

	public static class WorkDay implements Serializable{
		private static final long serialVersionUID = 7592962551692893877L;

		/**
		 * 周中的某一天
		 */
		public static final int TYPE_DAY_OF_WEEK = 1;
		/**
		 * 每月的某天
		 */
		public static final int TYPE_DAT_OF_MONTH = 2;
		/**
		 * 月的几号到几号
		 */
		public static final int TYPE_MONTH_PERIOD =3;

		/**
		 * 上午开始时间
		 */
		public String amStart;
		/**
		 * 上午结束时间
		 */
		public String amEnd;
		/**
		 * 下午开始时间
		 */
		public String pmStart;
		/**
		 * 下午结束时间
		 */
		public String pmEnd;
		/**
		 * 日期类型
		 */
		public int dateType;
		/**
		 * 日期值
		 */
		public int dateValue;

		/**
		 * Type 1 gives '每周', type 2 gives '每月', and any other value, including 3, falls through to
		 * '每月逢'.
		 */
		public String getChineseDateHeader(int dateType){
			if(dateType == TYPE_DAY_OF_WEEK)
				return "每周";
			else if(dateType == TYPE_DAT_OF_MONTH)
				return "每月";
			else
				return "每月逢";
		}

		public static String getChineseDateFooter(int dateType){
			if(dateType == TYPE_DAY_OF_WEEK)
				return "";
			return "日";
		}

		public static final String[] weeks = {"一", "二", "三","四", "五", "六", "日"};

		public String getChineseWeekIndex(){
			if(dateType == TYPE_DAY_OF_WEEK){
				// Weekly values 1 to 7 map to weeks[0] to weeks[6], so 1 is '一' and 7 is '日';
				// values above 7 give an empty string.
				return dateValue > 7 ? "" : weeks[dateValue-1];
			}else{
				return String.valueOf(dateValue);
			}
		}

		/**
		 * 根据自己的类型(上午,下午,全天)，得到相应打时间文本
		 */
		public String getServiceTime(){
			StringBuilder buffer = new StringBuilder();
			// Checks run in order: a full day with both halves, morning only, afternoon only, then
			// a single span from amStart to pmEnd when an inner bound is missing.
			if(!TextUtils.isEmpty(amStart) && !TextUtils.isEmpty(amEnd)){
				if(!TextUtils.isEmpty(pmStart) && !TextUtils.isEmpty(pmEnd)){
					//全天
					buffer.append("上午").append(amStart).append("-").append(amEnd);
					buffer.append(",");
					buffer.append("下午").append(pmStart).append("-").append(pmEnd);
					return buffer.toString();
				}
				//上午
				buffer.append(amStart).append("-").append(amEnd);
				return buffer.toString();
			}else if(!TextUtils.isEmpty(pmStart) && !TextUtils.isEmpty(pmEnd)){
				//下午
				buffer.append(pmStart).append("-").append(pmEnd);
				return buffer.toString();
			}else if(!TextUtils.isEmpty(amStart) && !TextUtils.isEmpty(pmEnd)){
				//全天
				buffer.append(amStart).append("-").append(pmEnd);
				return buffer.toString();
			}
			return null;
		}
	}

	public String getHomePageServiceDay(){
		String serviceDay = "";
		if(workingDays != null && workingDays.size() != 0){
			 //周的规律
			TreeSet<Integer> weekSet = new TreeSet<Integer>();
			for (WorkDay wDay : workingDays) {
				 if(wDay.dateType == WorkDay.TYPE_DAY_OF_WEEK){
					 weekSet.add(wDay.dateValue);
				 }
			}
			StringBuffer value = new StringBuffer("周");
			for (Integer weekIndex : weekSet) {
				if(weekIndex < 8 && weekIndex > 0){
					value.append(WorkDay.weeks[weekIndex - 1] +"、");
				}
			}
			//用周的规律
			if(value.length() > 1){
				serviceDay = value.substring(0, value.length() - 1) + "可补种";
			}else{
				//找到本月今天之后的补种日
				int workDayOfMonth = -1;
				for (WorkDay wDay : workingDays) {
					if(wDay.dateType == WorkDay.TYPE_DAT_OF_MONTH){
						// Only days later than today qualify. If several qualify, the earliest
						// one is kept.
						if(wDay.dateValue > TimeUtils.getDayOfMonth()
								&& (workDayOfMonth == -1 || wDay.dateValue < workDayOfMonth)){
							workDayOfMonth = wDay.dateValue;
						}
					}
				}
				if(workDayOfMonth != -1){
					Calendar cal = Calendar.getInstance();

					// Keeps the current year and month and changes only the day; the time of day
					// is dropped by the date-only format.
					cal.set(Calendar.DAY_OF_MONTH, workDayOfMonth);
					serviceDay = TimeUtils.format(cal.getTime(), "yyyy-MM-dd") + "可补种";
				}
			}
		}

		// Empty when there is no schedule, no weekday from 1 to 7 and no monthly day later than
		// today.
		return serviceDay;
	}

}
