package cn.com.ixvolio.ecms.mybatis.mapper;

import cn.com.ixvolio.ecms.mybatis.model.seal.SealServerCertificateModel;

import java.util.List;
import java.util.Map;

/**
 * selectAll pages through seal server certificates and countAll gives the matching total. The
 * stamp update is a separate statement from the general update.
 */
public interface SealServerCertificateMapper extends SqlMapper {
	
	/**
	 * 查询签章服务用户证书总数
	 * @param parameters
	 */
	int countAll(Map<String, Object> parameters);
	
	/**
	 * 分页查询出所有的签章服务用户证书
	 * @param parameters
	 */
	List<SealServerCertificateModel> selectAll(Map<String, Object> parameters);
	
	/**
	 * 查询出签章服务用户证书 id 以及标题供映射关系使用
	 * @return
	 */
	List<SealServerCertificateModel> selectAllSealServerCertificateForMapping();
	
	/**
	 * 插入新增证书
	 * @param model
	 */
	int insertSealServerCertificate(SealServerCertificateModel model);

	/**
	 * 根据证书 id 更新证书
	 * @param model
	 */
	int updateSealServerCertificate(SealServerCertificateModel model);
	
	/**
	 * 根据证书 id 更新证书使用的印章
	 * @param model
	 * @return
	 */
	int updateSealServerCertificateWithStamp(SealServerCertificateModel model);
	
	/**
	 * 根据 id 查询出证书
	 * @param id
	 */
	SealServerCertificateModel selectSealServerCertificate(Integer id);
}
