package cn.com.ixvolio.ecms.mybatis.mapper;

import cn.com.ixvolio.ecms.mybatis.model.AppModel;

import java.util.List;
import java.util.Map;

/**
 * Application statements. selectApps returns a single AppModel, so its query must yield at most
 * one row. The list methods pair with their count methods for paging, and int results are affected
 * rows.
 */
public interface AppMapper extends SqlMapper {

	/**
	 * 插入应用
	 * @param model 应用信息
	 */
	int insertApp(AppModel model);
	
	/**
	 * 更改应用状态
	 * @param model 需要更改状态的应用
	 */
	int updateAppStatus(AppModel model);
	
	/**
	 * 更新应用信息
	 * @param model 需要更改信息的应用
	 */
	int updateAppInfo(AppModel model);

	/**
	 * 根据 id 和密钥选择一个启用的应用
	 * @param parameters
	 */
	AppModel selectAppWithKeyAndSecret(Map<String, Object> parameters);

	/**
	 * 查询授权的应用
	 * @return
	 */
	AppModel selectApps();
	
	/**
	 * 根据应用 id 和用户 id 查询出应用信息
	 * @param parameters
	 * @return
	 */
	AppModel selectAppByIDAndUserID(Map<String, Object> parameters);
	
	/**
	 * 返回应用的简要信息
	 * @param appID
	 * @return
	 */
	AppModel selectAppBrief(Integer appID);
	
	/**
	 * 根据应用管理员能管理的应用数量
	 * @param parameters
	 */
	Integer countAppsInScope(Map<String, Object> parameters);
	
	/**
	 * 根据应用管理员查询应用管理员的应用列表
	 * @param parameters
	 */
	List<AppModel> selectAppsInScope(Map<String, Object> parameters);
	
	/**
	 * 按条件（可有缺省）查询改应用信息
	 * @param parameters
	 */
	List<AppModel> selectAppsByParameters(Map<String, Object> parameters);
	
	/**
	 * 按条件（可有缺省）返回可查询的数量
	 * @param parameters
	 * @return
	 */
	Integer countAppsByParameters(Map<String, Object> parameters);
	
	/**
	 * 根据应用 id 并选择关联表管理员信息
	 * @param parameters
	 */
	AppModel selectAppDetailByParameter(Map<String, Object> parameters);
	
	/**
	 * 根据条件查询授权范围内的应用的详细信息
	 * @param parameters
	 */
	AppModel selectAppDetailInScope(Map<String, Object> parameters);
}
