/*
 * String constants naming the methods the backend exposes, each written as a controller name, a
 * dot and a method name. They fall into groups by controller prefix: upgrade, login, member, auth,
 * bank, bill and borrow. A call site passes one of them to ApiParams.
 */
package com.mivelio.qianshiye.controller.api;

/**
 * Names of the backend methods; ApiParams sends one as the "service" field.
 */
public class ApiMethods {
	/**
	 * These are compile-time constants, so Java copies each value into every class that reads it,
	 * and a changed value reaches a caller only once that caller is recompiled.
	 */
	public static final String AppUpgrade = "AppUpgradeController.checkUpgrade";
	public static final String loginsubmit = "AppLoginController.loginSubmit";
	public static final String RegUser = "AppLoginController.regUser";
	public static final String SendSms = "AppLoginController.sendSms";
	public static final String ForgotPWd = "AppLoginController.forgotPwd";
	public static final String ChangePwd = "AppMemberController.changePwd";
	public static final String UserInfo = "AppMemberController.userInfo";
	public static final String CitySelector = "AppMemberController.citySelector";
	public static final String SUBMITBASEINFO = "AppAuthController.submitBaseInfo";
	public static final String BankList = "AppBankController.bankList";
	public static final String BankSelect = "AppBankController.bankSelect";
	public static final String BankEdit = "AppBankController.bankEdit";
	public static final String BankSignCallBack = "AppBankController.signCallBack";
	public static final String BillUnrepaidList = "AppBillController.unrepaidList";
	public static final String BillRepaidList = "AppBillController.repaidList";
	public static final String BillRepayDetail = "AppBillController.repayDetail";
	public static final String BillRepayApply = "AppBillController.repayApply";
	/**
	 * The last four constants all target AppBorrowController.
	 */
	public static final String BorrowSelect = "AppBorrowController.borrowSelect";
	public static final String BorrowComputer = "AppBorrowController.borrowComputer";
	public static final String BorrowCoupons = "AppBorrowController.borrowCoupons";
	public static final String BorrowApply = "AppBorrowController.borrowApply";
}
