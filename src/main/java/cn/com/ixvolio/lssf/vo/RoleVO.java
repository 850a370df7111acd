package cn.com.ixvolio.lssf.vo;

/**
 * 登录角色
 * role is a bit mask of the values AuthInterceptor and UserAuthInterceptor test: 1 user,
 * 2 app owner, 4 app admin, 8 audit admin, 16 system admin, 128 super admin.
 */
public class RoleVO {

	private int role;

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}
}
