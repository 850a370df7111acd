package cn.com.ixvolio.ecms.mybatis.mapper;

import cn.com.ixvolio.ecms.mybatis.model.seal.CertificateUserModel;

/**
 * 关于关联用户的操作，包括查询和修改签章数量信息
 */
public interface CertificateUserMapper extends SqlMapper {
	
	/**
	 * 插入新增的证书用户
	 */
	Integer insertUser(CertificateUserModel model);
	
	/**
	 * 根据 cid 关联证书用户
	 * @param cid
	 */
	CertificateUserModel selectUserWithRule(String cid);
	
	/**
	 * 更新签章的数量信息
	 */
	Integer updateUserSealStatus(CertificateUserModel model);
}
