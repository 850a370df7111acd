package cn.com.ixvolio.ecms.mybatis.mapper;

import cn.com.ixvolio.ecms.mybatis.model.TemplateModel;

import java.util.List;
import java.util.Map;

/**
 * selectAllTemplate and countAllTemplate form the paged list pair. The binding query takes no
 * filter and returns only usable templates.
 */
public interface TemplateMapper extends SqlMapper{
	
	/**
	 * 插入新增模板
	 * @param model
	 */
	int insertTemplate(TemplateModel model);
	
	/**
	 * 查询可以使用的模板
	 */
	List<TemplateModel> selectNormalTemplateForBinding();
	
	/**
	 * 查询出所有的模板
	 * @param parameters
	 */
	List<TemplateModel> selectAllTemplate(Map<String, Object> parameters);
	
	/**
	 * 查询所有模板的数量
	 * @param parameters
	 */
	Integer countAllTemplate(Map<String, Object> parameters);
	
	/**
	 * 根据 id 查询全部信息
	 * @param id
	 */
	TemplateModel selectTemplateByID(Integer id);
}
