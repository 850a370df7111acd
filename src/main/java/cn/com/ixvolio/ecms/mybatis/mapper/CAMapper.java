package cn.com.ixvolio.ecms.mybatis.mapper;

import cn.com.ixvolio.ecms.mybatis.model.CAModel;

import java.util.List;
import java.util.Map;

/**
 * selectAllCA pages through CAs while countAllCA gives the total for that list. The ForMapping
 * query takes no filter.
 */
public interface CAMapper extends SqlMapper{
	
	/**
	 * 查询正在使用的 CA 总数
	 * @param parameters
	 */
	int countAllCA(Map<String, Object> parameters);
	
	/**
	 * 分页查询出所有的 CA
	 * @param parameters
	 */
	List<CAModel> selectAllCA(Map<String, Object> parameters);
	
	/**
	 * 查询出 CA 标题以及 id 供证书展示绑定使用
	 * @return
	 */
	List<CAModel> selectAllCAForMapping();
	
	/**
	 * 插入新增的 CA
	 * @param model
	 */
	int insertCA(CAModel model);
	
	/**
	 * 根据 id 更新 CA 相关信息
	 * @param model
	 */
	int updateCA(CAModel model);
	
	/**
	 * 根据 id 查询 CA 详细信息
	 * @param id
	 */
	CAModel selectCA(Integer id);
}
