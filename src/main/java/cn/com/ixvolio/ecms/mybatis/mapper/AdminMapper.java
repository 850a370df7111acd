package cn.com.ixvolio.ecms.mybatis.mapper;

import cn.com.ixvolio.ecms.mybatis.model.AdminModel;

import java.util.List;
import java.util.Map;

/**
 * MyBatis mapper for administrators. The int results of delete, insert and update are affected-row
 * counts. Single-model selects must match at most one row, and selectAdmins pairs with countAdmins
 * for paged lists.
 */
public interface AdminMapper extends SqlMapper {
	
	/**
	 * 选择管理员和密码安全配置
	 * @param parameters
	 * @return
	 */
	AdminModel selectAdminWithPasswordSafety(Map parameters);
	
	/**
	 * 根据 id 删除管理员
	 * @param id
	 */
	int deleteAdmin(Integer id);
	
	/**
	 * 添加管理员
	 * @param admin
	 */
	int insertAdmin(AdminModel admin);
	
	/**
	 * 更新管理员
	 * @param parameters
	 */
	int updateAdmin(Map parameters);
	
	/**
	 * 根据 id 更新管理员的可用状态（开通与注销等操作）
	 * @param admin
	 */
	int updateAdminModel(AdminModel admin);
	
	/**
	 * 根据条件查询系统管理员和应用管理员新增的信息
	 * @param parameters
	 * @return
	 */
	AdminModel selectSystemOrAppAdmin(Map parameters);
	
	/**
	 * 根据条件查询管理员
	 * @param parameters
	 * @return
	 */
	AdminModel selectAdminByMap(Map parameters);
	
	/**
	 * 根据id选择管理员
	 * @param id
	 */
	AdminModel selectAdmin(Integer id);
	
	/**
	 * 根据 id 查询应用管理员，并且要选择出所关联的应用
	 * @param id
	 */
	AdminModel selectAppAdminWithApps(Integer id);
	
	/**
	 * 选择超级管理员
	 */
	AdminModel selectSuperAdmin();
	
	/**
	 * 选择超级管理员，并关联安全密码配置
	 * @return
	 */
	AdminModel selectSuperAdminWithPasswordSafety();
	
	/**
	 * 根据账号和密码选择管理员
	 * @param model
	 * @return
	 */
	AdminModel selectAdminByAccountAndPassword(AdminModel model);
	
	/**
	 * 根据查询条件查询管理员
	 * @param parameters
	 * @return
	 */
	List<AdminModel> selectAdmins(Map parameters);
	
	/**
	 * 根据查询条件查询的管理员数量
	 * @param parameters
	 * @return
	 */
	Integer countAdmins(Map parameters);
}
