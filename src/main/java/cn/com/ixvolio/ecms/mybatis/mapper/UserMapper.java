package cn.com.ixvolio.ecms.mybatis.mapper;

import cn.com.ixvolio.ecms.mybatis.model.UserModel;

import java.util.List;
import java.util.Map;

/**
 * User statements. Status change and delete take a UserModel, while update and selects take maps.
 * Single-user selects must match at most one row, and selectUsersByParameters pairs with
 * countUsersByParameters for paging.
 */
public interface UserMapper extends SqlMapper {

	/**
	 * 更改用户状态
	 * @param user 需要更改用户的 id, 用户新的状态
	 * @return 受影响的行数
	 */
	int updateUserStatus(UserModel user);
	
	/**
	 * 更新用户信息
	 * @param parameters
	 * @return
	 */
	int updateUser(Map<String, Object> parameters);
	
	/**
	 * 根据身份证件号和应用 id 删除用户信息
	 * @param user
	 * @return
	 */
	int deleteUser(UserModel user);
	
	/**
	 * 插入用户信息
	 * @param user
	 * @return
	 */
	int insertUser(UserModel user);
	
	/**
	 * 根据传入的类型，证件号以及应用 id 查询条件用户
	 * @param parameters
	 * @return
	 */
	UserModel selectUser(Map<String, Object> parameters);
	
	/**
	 * 根据条件查找用户并将其密码安全配置一并查询
	 * @param parameters
	 * @return
	 */
	UserModel selectUserWithPasswordSafety(Map<String, Object> parameters);
	
	/**
	 * 根据账号和密码选择用户
	 * @param model
	 * @return
	 */
	UserModel selectUserByAccountAndPassword(UserModel model);

	/**
	 * 根据查询条件查询用户信息
	 * @param parameters
	 */
	List<UserModel> selectUsersByParameters(Map<String, Object> parameters);
	
	/**
	 * 根据查询条件查询用户并返回结果条数
	 * @param parameters
	 * @return
	 */
	Integer countUsersByParameters(Map<String, Object> parameters);
}
