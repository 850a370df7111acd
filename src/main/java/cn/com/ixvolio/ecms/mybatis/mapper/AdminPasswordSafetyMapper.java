/*
 * Mapper calls that insert or reset an administrator's password safety settings, each taking a
 * PasswordSafetyModel and returning an int.
 */
package cn.com.ixvolio.ecms.mybatis.mapper;

import cn.com.ixvolio.ecms.mybatis.model.PasswordSafetyModel;

public interface AdminPasswordSafetyMapper extends SqlMapper {
	
	/**
	 * 新增管理员密码安全配置
	 * @param passwordSafetyModel
	 * @return
	 */
	int insertPasswordSafety(PasswordSafetyModel passwordSafetyModel);
	
	/**
	 * 重置管理员密码安全配置
	 * @param passwordSafetyModel
	 * @return
	 */
	int updatePasswordSafety(PasswordSafetyModel passwordSafetyModel);
}
