package cn.com.ixvolio.ecms.mybatis.model;

/**
 * Back-office account; same columns as a developer account, kept in tb_admin.
 */
public class AdminModel extends UserModel {
}
