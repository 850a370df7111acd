package cn.com.ixvolio.ecms.mybatis.mapper;

import cn.com.ixvolio.ecms.mybatis.model.ContactModel;

/**
 * Both methods return the number of rows affected.
 */
public interface AppContactMapper extends SqlMapper {
	
	/**
	 * 根据 model 插入应用联系人
	 * @param model
	 */
	int insertContact(ContactModel model);
	
	/**
	 * 根据 model 更新应用联系人的相关信息
	 * @param model
	 */
	int updateContact(ContactModel model);
}
