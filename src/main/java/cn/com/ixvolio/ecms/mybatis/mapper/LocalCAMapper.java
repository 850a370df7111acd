package cn.com.ixvolio.ecms.mybatis.mapper;

import cn.com.ixvolio.ecms.mybatis.model.LocalCAModel;

import java.util.List;
import java.util.Map;

/**
 * updateLocalCA and insertLocalCA return nothing, so callers cannot see how many rows changed.
 * selectLocalCAByPublicKey expects at most one CA per public key.
 */
public interface LocalCAMapper extends SqlMapper{
	
	public void updateLocalCA(LocalCAModel localCAModel);
	
	public LocalCAModel selectLocalCAByPublicKey(String publicKeyHash);
	
	/**
	 * 插入新的本地自建 CA
	 * @param model 数据
	 */
	void insertLocalCA(LocalCAModel model);
	
	/**
	 * 查询本地自建 CA 列表
	 * @param parameters 查询条件
	 */
	List<LocalCAModel> selectAllLocalCA(Map parameters);
	
	/**
	 * 查询 id 的标题用于证书绑定
	 */
	List<LocalCAModel> selectAllLocalCAForBinding();
	
	/**
	 * 查询自建 CA 数量
	 * @param parameters 查询条件
	 */
	Integer countAllLocalCA(Map parameters);
	
	/**
	 * 根据 id 查询自建 CA 详情
	 * @param id
	 */
	LocalCAModel selectLocalCA(Integer id);
}
