package cn.com.ixvolio.ecms.mybatis.mapper;

import cn.com.ixvolio.ecms.mybatis.model.PasswordSafetyModel;

/**
 * Application counterpart of AdminPasswordSafetyMapper; both methods return affected rows.
 */
public interface PasswordSafetyMapper extends SqlMapper {

	/**
	 * 插入应用密码安全配置
	 * @param model 需要插入数据的实体类
	 */
	int insertPasswordSafety(PasswordSafetyModel model);
	
	/**
	 * 根据 id 更新应用的安全配置
	 * @param model 更新的信息
	 */
	int updatePasswordSafety(PasswordSafetyModel model);
}
