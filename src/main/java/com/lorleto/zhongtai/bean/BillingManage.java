/*
 * Holds the six text values of one bill, read through getters only. Amount and time are kept as
 * strings, so any number or date formatting happens where they are shown.
 */
package com.lorleto.zhongtai.bean;

/**
 * 账单列表的一行
 */
public class BillingManage {
	private String billCode;
	private String tradeStatus;
	private String createdAt;
	private String amount;
	private String createdBy;
	private String mobile;

	public String getBillCode() {
		return billCode;
	}

	public String getTradeStatus() {
		return tradeStatus;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public String getAmount() {
		return amount;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public String getMobile() {
		return mobile;
	}
}
