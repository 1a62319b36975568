/*
 * Holds one recommended-team record's company, manager name and creation time as strings, read
 * through getters only.
 */
package com.lorleto.zhongtai.bean;

/**
 * 推荐记录的一行
 */
public class RecommendedRecordBean {
	private String company;
	private String managerName;
	private String createTime;

	public String getCompany() {
		return company;
	}

	public String getManagerName() {
		return managerName;
	}

	public String getCreateTime() {
		return createTime;
	}
}
