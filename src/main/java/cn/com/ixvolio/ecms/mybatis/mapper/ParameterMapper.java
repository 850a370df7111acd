package cn.com.ixvolio.ecms.mybatis.mapper;

import cn.com.ixvolio.ecms.mybatis.model.ParameterModel;

/**
 * Values are keyed by name; selectParameter expects at most one row per name.
 */
public interface ParameterMapper extends SqlMapper {

	/**
	 * 更新值
	 * @param parameterModel
	 */
	int updateParameter(ParameterModel parameterModel);

	/**
	 * 新增值
	 * @param parameterModel
	 */
	int insertParameter(ParameterModel parameterModel);

	/**
	 * 查询值
	 * @param name
	 */
	ParameterModel selectParameter(String name);
}
