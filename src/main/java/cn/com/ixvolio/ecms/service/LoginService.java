/*
 * Authenticates users and administrators. Each login looks up an account whose stored password
 * equals the input after transferPassword, then converts the match to a session user object. User
 * accounts also pass a status gate: status 0 means the account is still under review, 1 allows
 * login, and any other value is refused.
 */
package cn.com.ixvolio.ecms.service;

import cn.com.ixvolio.ecms.exception.BadAccountStatusException;
import cn.com.ixvolio.ecms.exception.WrongAccountOrPasswordException;
import cn.com.ixvolio.ecms.mybatis.mapper.AdminMapper;
import cn.com.ixvolio.ecms.mybatis.mapper.UserMapper;
import cn.com.ixvolio.ecms.mybatis.model.AdminModel;
import cn.com.ixvolio.ecms.mybatis.model.UserModel;
import cn.com.ixvolio.ecms.web.form.LoginForm;
import cn.com.ixvolio.ecms.web.vo.UserVO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LoginService extends BaseService{

	final int STATUS_2AUDIT = 0;
	final int STATUS_OK = 1;
	
	@Autowired
	private AdminMapper adminMapper;
	
	@Autowired
	private UserMapper userMapper;
	
	/**
	 * 用户登录
	 * @param lf
	 * @return 当前登录用户
	 * @throws WrongAccountOrPasswordException
	 * @throws BadAccountStatusException
	 */
	public UserVO userLogin(LoginForm lf) throws WrongAccountOrPasswordException, BadAccountStatusException {
		UserModel um = new UserModel();
		um.setAccount(lf.getAccount());
		// The password is transformed before the lookup, so stored passwords must be kept in the
		// same transformed form.
		um.setPassword(transferPassword(lf.getPassword()));
		um = userMapper.selectUserByAccountAndPassword(um);
		if (um == null) {
			throw new WrongAccountOrPasswordException("用户名或密码错误！");
		}else if(um.getStatus() == STATUS_2AUDIT){
			throw new BadAccountStatusException("账户状态仍在审核中，请耐心等待！");
		}else if(um.getStatus() == STATUS_OK){
			return um.toUserVO();
		}
		// Reached for any status other than 0 or 1.
		throw new BadAccountStatusException("账户状态非法，请联系管理员！");
	}

	/**
	 * 管理员登录
	 * @param loginForm
	 * @return 当前登录用户
	 * @throws WrongAccountOrPasswordException
	 */
	public UserVO adminLogin(LoginForm loginForm) throws WrongAccountOrPasswordException {
		// Administrators have no status check, so any account and password match logs in.
		AdminModel am = new AdminModel();
		am.setAccount(loginForm.getAccount());
		am.setPassword(transferPassword(loginForm.getPassword()));
		am = adminMapper.selectAdminByAccountAndPassword(am);
		if (am == null)
			throw new WrongAccountOrPasswordException("用户名或密码错误！");
		return am.toUserVO();
	}
	
}
