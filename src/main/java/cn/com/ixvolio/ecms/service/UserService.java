/*
 * Manages user accounts: viewing and editing profile data, changing passwords after checking the
 * old one, setting and using security questions to reset a password, registering app owners in a
 * pending state, and approving, rejecting, freezing or deleting them. Account status is an int
 * that the STATUS_* constants define, and the paged listings turn a status word into one of these
 * values or -127, which means no status filter. Writes that change accounts go through UserMapper
 * and record a log entry through OperationLogService; the password change first checks the old
 * password by calling LoginService.
 */
package cn.com.ixvolio.ecms.service;

import cn.com.ixvolio.ecms.exception.AccountAlreadyExistException;
import cn.com.ixvolio.ecms.exception.BadAccountStatusException;
import cn.com.ixvolio.ecms.exception.BadFormParameterException;
import cn.com.ixvolio.ecms.exception.InvalidOperationException;
import cn.com.ixvolio.ecms.exception.PasswordRecoverException;
import cn.com.ixvolio.ecms.exception.WrongAccountOrPasswordException;
import cn.com.ixvolio.ecms.mybatis.mapper.PasswordSafetyMapper;
import cn.com.ixvolio.ecms.mybatis.mapper.UserMapper;
import cn.com.ixvolio.ecms.mybatis.model.PasswordSafetyModel;
import cn.com.ixvolio.ecms.mybatis.model.UserModel;
import cn.com.ixvolio.ecms.web.datatable.DataTableCriterias;
import cn.com.ixvolio.ecms.web.form.ActionForm;
import cn.com.ixvolio.ecms.web.form.LoginForm;
import cn.com.ixvolio.ecms.web.form.PasswordSafetyForm;
import cn.com.ixvolio.ecms.web.form.RegisterForm;
import cn.com.ixvolio.ecms.web.vo.UserVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 用户服务：
 * 		注册、基本信息维护、审核（批准、拒绝）、找回密码
 *
 */
@Service
public class UserService extends BaseService {
	/**
	 * Account status codes stored on the user row. Registration starts at STATUS_2AUDIT, and
	 * processAppDeveloper moves an account to OK, REJECTED or FROZEN.
	 */
	final int STATUS_2AUDIT = 0;
	final int STATUS_OK = 1;
	final int STATUS_REJECTED = -1;
	final int STATUS_FROZEN = -2;
	
	final String UPDATE_ACCOUNT="更新账户信息";
	final String UPDATE_PASSWORD="更新密码";
	

	@Autowired
	private UserMapper userMapper;
	@Autowired
	private PasswordSafetyMapper passwordSafetyMapper;
	@Autowired
	private LoginService loginService;
	@Autowired
	private OperationLogService logService;

	/**
	 * Looks a user up by ID alone; returns null instead of throwing when no row matches.
	 */
	public UserVO showUserAccountInfo(Integer userID) {
		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("ID", userID);
		
		UserModel um = userMapper.selectUser(paraMap);
		return um == null ? null : um.toUserVO();
	}
	
	/**
	 * The old password is checked by running an ordinary login with the current account and the
	 * submitted old password; only when that login returns a user is the new password written.
	 */
	public void updateUserPassword(RegisterForm af, UserVO user) throws BadAccountStatusException, WrongAccountOrPasswordException{
		LoginForm lf = new LoginForm();
		lf.setAccount(user.getAccount());
		lf.setPassword(af.getOldPassword());
		
		// If userLogin returns null, the method returns without an update or a log entry.
		UserVO uv = loginService.userLogin(lf);
		if(uv != null){
			Map<String, Object> paraMap = new HashMap<String, Object>();
			paraMap.put("ID", uv.getID());
			paraMap.put("password", transferPassword(af.getPassword()));
			
			int result = userMapper.updateUser(paraMap);
			// Success is logged only when exactly one row was updated; any other count is logged
			// as a failure, but no exception is raised.
			logService.logUser("更新密码", (result==1)?"成功":"失败", uv.getAccount(), uv.getID(), uv.getID(), af.getRemoteAddress());
		}
	} 

	/**
	 * Updates email, cellphone and, when given, the nick name of the account with the form's ID;
	 * nickName is only put in the map when it is non-null.
	 */
	public void updateUserAccountInfo(RegisterForm af) throws InvalidOperationException {
		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("ID", af.getID());
		paraMap.put("email", af.getEmail());
		if (af.getNickName() != null) {
			paraMap.put("nickName", af.getNickName());
		}
		paraMap.put("cellphone", af.getCellphone());

		// The same map, already holding the new values, is passed to selectUser before the update;
		// a null result raises InvalidOperationException and nothing is written.
		UserModel um = userMapper.selectUser(paraMap);
		if (um == null) {
			throw new InvalidOperationException("非法操作！");
		}

		// update.
		int result = userMapper.updateUser(paraMap);
		logService.logUser("更新账户信息", (result==1)?"成功":"失败", um.getAccount(), um.getID(), um.getID(), af.getRemoteAddress());
	}

	/**
	 * Saves the user's security question and answer: a form without an ID creates a record, while
	 * a form with an ID updates that record.
	 */
	@Transactional
	public void updateUserAccountWithPasswordSafety(PasswordSafetyForm psf) {
		PasswordSafetyModel psm = new PasswordSafetyModel();
		psm.setQuestionID(psf.getQuestion());
		psm.setAnswer(psf.getAnswer());
		// The form's createBy value is used as the owner user ID, and on insert also as the
		// creator.
		psm.setUserID(psf.getCreateBy());
		psm.setID(psf.getID());

		if (psf.getID() == null) {
			psm.setCreateBy(psf.getCreateBy());
			passwordSafetyMapper.insertPasswordSafety(psm);
			logService.logUser("密保设置", "成功", "用户ID", psm.getID(), psm.getUserID(), psf.getRemoteAddress());
		} else {
			// The update is logged as a success whatever row count comes back; the count only
			// decides whether the console message is printed.
			int result = passwordSafetyMapper.updatePasswordSafety(psm);
			logService.logUser("密保更新", "成功", "用户ID", psm.getID(), psm.getUserID(), psf.getRemoteAddress());
			if(result == 1){
				System.out.println("update user password safety ok.");
			}
		}
		
	}

	/**
	 * Like showUserAccountInfo, but uses the query that also loads the security question; returns
	 * null when the ID matches no user.
	 */
	public UserVO showUserAccountWithPasswordSafety(Integer userID) {
		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("ID", userID);

		UserModel um = userMapper.selectUserWithPasswordSafety(paraMap);
		return um == null ? null : um.toUserVO();
	}

	/**
	 * Resets a forgotten password: the account and email must match a user, the user must have a
	 * security record, and both the question ID and the exact answer text must match; then a new
	 * random password is stored and returned to the caller.
	 */
	@Transactional
	public String recoverUserPassword(RegisterForm rf, Integer question, String answer) throws PasswordRecoverException {
		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("account", rf.getAccount());
		paraMap.put("email", rf.getEmail());

		UserModel um = userMapper.selectUserWithPasswordSafety(paraMap);
		if (um == null)
			throw new PasswordRecoverException("未找到匹配的账户！");

		PasswordSafetyModel psm = um.getPasswordSafety();
		if (psm == null)
			throw new PasswordRecoverException("您未设置过密码找回问题，无法找回密码，请联系管理员！");

		// The answer check is an exact, case-sensitive string comparison.
		if (psm.getQuestionID() == question.intValue() && psm.getAnswer().equals(answer)) {
			String randomPassword = genRandomPassword();
			
			// The map is cleared so the account and email lookup keys do not go into the update;
			// the update then targets only the user's ID.
			paraMap.clear();
			paraMap.put("ID", um.getID());
			paraMap.put("password", transferPassword(randomPassword));
			userMapper.updateUser(paraMap);
			
			logService.logUser("密保设置", "成功", um.getAccount(), um.getID(), um.getID(), rf.getRemoteAddress());
			
			// The random password is returned before transferPassword is applied, while the stored
			// value is the transferred one.
			return randomPassword;
		} else {
			throw new PasswordRecoverException("密码找回问题或答案错误！");
		}
	}
	
	
	/**
	 * Runs an admin action on an account named by ID: "delete" removes the row; "approve" and
	 * "reject" set OK or REJECTED status; every other action value freezes the account.
	 */
	@Transactional
	public void processAppDeveloper(ActionForm af) throws InvalidOperationException {
		UserModel um = new UserModel();
		um.setID(af.getID());
		um.setCreateBy(af.getCreateBy());

		int status = -127;
		int result = -127;
		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("ID", af.getID());
		// The account must exist before any action; an unknown ID raises
		// InvalidOperationException.
		um = userMapper.selectUser(paraMap);
		if(um == null){
			throw new InvalidOperationException("非法操作，请按照页面流程操作！");
		}
		
		if(af.getAction().equals("delete")){
			String action = "删除用户";
			result = userMapper.deleteUser(um);
			// A delete or status update that touches zero rows raises InvalidOperationException,
			// and no log entry is written.
			if(result == 0){
				throw new InvalidOperationException("非法操作，请按照页面流程操作！");
			}
			
			logService.logAppOperation(action, "成功", um.getAccount(), um.getID(), af.getCreateBy(), af.getRemoteAddress());
		}else{
			String action;
			if (af.getAction().equals("approve")) {			//审核
				status = STATUS_OK;
				action = "审核用户";
			}else if(af.getAction().equals("reject")){		//拒绝:
				status = STATUS_REJECTED;
				action = "审核用户";
			}else{															//冻结:
				// This branch is the fallback, so an unexpected action string such as "foo" also
				// freezes the account.
				status = STATUS_FROZEN;
				action = "冻结用户";
			}
			um.setStatus(status);
			result = userMapper.updateUserStatus(um);
			if(result == 0){
				throw new InvalidOperationException("非法操作，请按照页面流程操作！");
			}
			
			logService.logAppOperation(action, "成功", um.getAccount(), um.getID(), af.getCreateBy(), af.getRemoteAddress());
		}

	}

	/**
	 * Maps the status word to a code. A result of -127 leaves the status key out of the map, so
	 * the query is not filtered by status. Example: "frozen" adds status -2, while "all" or an
	 * unknown word adds nothing.
	 */
	public List<UserVO> queryAllUsers(DataTableCriterias dtc, String status, Integer adminID) {
		int userStatus = getIntStatus(status);
		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("limit", dtc.getLength());
		paraMap.put("offset", dtc.getStart());
		if (-127 != userStatus) {
			paraMap.put("status", userStatus);
		}
		return queryAllUsersImpl(dtc, adminID, paraMap);
	}

	/**
	 * The same listing as queryAllUsers, fixed to accounts still waiting for review (status 0).
	 */
	public List<UserVO> queryAll2AuditUsers(DataTableCriterias dtc, Integer adminID) {
		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("status", STATUS_2AUDIT);
		paraMap.put("limit", dtc.getLength());
		paraMap.put("offset", dtc.getStart());
		return queryAllUsersImpl(dtc, adminID, paraMap);
	}
	
	/**
	 * Registers an app owner with role 2 and pending status. The duplicate account check runs
	 * first, then the identity image is required; without it the call throws before any insert.
	 */
	@Transactional
	public UserVO registerAppOwner(RegisterForm rf) throws AccountAlreadyExistException, BadFormParameterException{
		if(isAccountExist(rf.getAccount())){
			throw new AccountAlreadyExistException("用户名已存在！");
		}
		
		UserModel um = new UserModel();
		um.setStatus(STATUS_2AUDIT);
		um.setRole(2);
		um.setAccount(rf.getAccount());
		um.setNickName(rf.getNickName());
		um.setPassword(transferPassword(rf.getPassword()));
		um.setEmail(rf.getEmail());
		um.setCellphone(rf.getCellphone());
		
		if(rf.getIdentityImage() == null){
			throw new BadFormParameterException("附件图片不能为空！");
		}
		um.setIdentityImage(rf.getIdentityImage().getBytes());
		
		userMapper.insertUser(um);
		
		// A creator ID of -127 is logged because registration has no logged-in creator.
		logService.logUser("注册用户", "成功", um.getAccount(), um.getID(), -127, rf.getRemoteAddress());
		
		// The view is built from the model after insertUser, so it carries whatever ID the model
		// holds after the insert.
		return um.toUserVO();
	}

	/**
	 * True when selectUser finds any row for the account.
	 */
	public boolean isAccountExist(String account) {
		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("account", account);
		UserModel um = userMapper.selectUser(paraMap);
		
		return um != null;
	}

	/**
	 * Shared paged query for the user lists: it adds the keyword filter only for keywords longer
	 * than one character, writes the filtered total into the criteria, and skips the page query
	 * when the total is zero.
	 */
	private List<UserVO> queryAllUsersImpl(DataTableCriterias dtc, Integer adminID, Map<String, Object> paraMap) {
		List<UserVO> userVOList = new ArrayList<UserVO>();
		Map searchMap = dtc.getSearch();
		Object keyWordObj = searchMap.get(DataTableCriterias.SearchCriterias.value);
		if (keyWordObj != null) {
			String keyWord = (String) keyWordObj;
			if (keyWord.length() > 1) {
				paraMap.put("keyWord", toFuzzyQuery(keyWord));
			}
		}

		int totalCount = userMapper.countUsersByParameters(paraMap);
		dtc.setTotalCount(totalCount);
		if (totalCount == 0) {
			return userVOList;
		}

		List<UserModel> userModelList = userMapper.selectUsersByParameters(paraMap);

		if (userModelList != null && userModelList.size() > 0) {
			userVOList = new ArrayList<UserVO>();
			for (UserModel um : userModelList) {
				userVOList.add(um.toUserVO());
			}
		}

		return userVOList;
	}

	/**
	 * Turns a status word into a status code; "all" and any unrecognised word give -127, which
	 * callers treat as no filter.
	 */
	private int getIntStatus(String status) {
		int finalStatus = -127;
		switch (status) {
		case "2audit":
			finalStatus = STATUS_2AUDIT;
			break;
		case "all":
			finalStatus = -127;
			break;
		case "normal":
			finalStatus = STATUS_OK;
			break;
		case "frozen":
			finalStatus = STATUS_FROZEN;
			break;
		case "rejected":
			finalStatus = STATUS_REJECTED;
			break;
		default:
			finalStatus = -127;
		}

		return finalStatus;
	}
	
}
