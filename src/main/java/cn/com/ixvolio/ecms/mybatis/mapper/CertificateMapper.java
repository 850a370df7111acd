package cn.com.ixvolio.ecms.mybatis.mapper;

import cn.com.ixvolio.ecms.mybatis.model.CertificateModel;

import java.util.List;
import java.util.Map;

/**
 * selectCertificateWithPrivateKeyById loads the private key along with the certificate.
 * countIssuedCertificates takes no filter, unlike countCertificateByParameter.
 */
public interface CertificateMapper extends SqlMapper {

	/**
	 * 插入新生成的证书
	 * @param model
	 */
	int insertNewCertificate(CertificateModel model);
	
	/**
	 * 统计当前已经申请的证书数量
	 */
	Integer countIssuedCertificates();
	
	/**
	 * 统计某些条件下的数量
	 * @param parameters
	 */
	Integer countCertificateByParameter(Map<String, Object> parameters);
	
	/**
	 * 根据 applyType 以及部分条件查询出证书列表
	 * @param parameters
	 */
	List<CertificateModel> selectCertificateByParameter(Map<String, Object> parameters);
	
	/**
	 * 根据 id 查询出证书所有的相关信息
	 * @param id
	 */
	CertificateModel selectCertificateWithPrivateKeyById(Integer id);
}
