package cn.com.ixvolio.ecms.mybatis.mapper;

import cn.com.ixvolio.ecms.mybatis.model.AppParameterModel;

import java.util.Map;

/**
 * Custom fields of an application. selectAppParameter returns one model, so each id pair must
 * match at most one row.
 */
public interface AppParameterMapper extends SqlMapper {

	/**
	 * 新增应用自定义字段
	 * @param appParameterModel 自定义字段信息
	 */
	int insertAppParameter(AppParameterModel appParameterModel);

	/**
	 * 更新自定义字段的相关信息
	 * @param appParameterModel 需要更新的自定义字段
	 */
	int updateAppParameter(AppParameterModel appParameterModel);
	
	/**
	 * 通过应用 id 和自定义字段 id 查询相关联的信息
	 * @param parameters
	 */
	AppParameterModel selectAppParameter(Map parameters);

}
