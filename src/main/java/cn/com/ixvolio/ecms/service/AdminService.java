/*
 * Runs the admin account workflows on AdminMapper and AdminPasswordSafetyMapper: first-time super
 * admin setup, profile and password changes, recovery by question, and listing, adding, editing
 * and deleting system admins. Passwords are always stored after transferPassword. After each
 * write, a result of exactly one changed row is logged as success, anything else as failure.
 * Operations on another admin go through selectSystemAdminModel, which looks up the id together
 * with ROLE_SYSTEM_ADMIN.
 */
package cn.com.ixvolio.ecms.service;

import cn.com.ixvolio.ecms.exception.AccountAlreadyExistException;
import cn.com.ixvolio.ecms.exception.BadAccountStatusException;
import cn.com.ixvolio.ecms.exception.BadFormParameterException;
import cn.com.ixvolio.ecms.exception.InvalidOperationException;
import cn.com.ixvolio.ecms.exception.PasswordRecoverException;
import cn.com.ixvolio.ecms.exception.SuperAdminExistException;
import cn.com.ixvolio.ecms.exception.WrongAccountOrPasswordException;
import cn.com.ixvolio.ecms.mybatis.mapper.AdminMapper;
import cn.com.ixvolio.ecms.mybatis.mapper.AdminPasswordSafetyMapper;
import cn.com.ixvolio.ecms.mybatis.model.AdminModel;
import cn.com.ixvolio.ecms.mybatis.model.PasswordSafetyModel;
import cn.com.ixvolio.ecms.web.datatable.DataTableCriterias;
import cn.com.ixvolio.ecms.web.form.ActionForm;
import cn.com.ixvolio.ecms.web.form.AddAdminForm;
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
 * 管理员服务：
 * 		初始化超级管理员、账户信息维护、密码保护与找回、系统管理员管理
 *
 */
@Service
public class AdminService extends BaseService {
	/**
	 * Role and status codes written into new admin rows. ROLE_SYSTEM_ADMIN is also the filter that
	 * keeps the system admin operations away from the super admin.
	 */
	final int STATUS_OK = 1;
	final int ROLE_SUPER_ADMIN = 128;
	final int ROLE_SYSTEM_ADMIN = 16;

	@Autowired
	private AdminMapper adminMapper;
	@Autowired
	private AdminPasswordSafetyMapper adminPasswordSafetyMapper;
	@Autowired
	private LoginService loginService;
	@Autowired
	private OperationLogService logService;

	/**
	 * True as soon as selectSuperAdmin returns any row.
	 */
	public boolean isSuperAdministratorExist() {
		return adminMapper.selectSuperAdmin() != null;
	}

	/**
	 * Checks and inserts inside one transaction, and throws SuperAdminExistException if a super
	 * admin is already there, so setup only succeeds once.
	 */
	@Transactional
	public void registerSuperAdmin(RegisterForm rf) throws SuperAdminExistException {
		if (isSuperAdministratorExist()) {
			throw new SuperAdminExistException("超级管理员已存在！");
		}

		AdminModel am = new AdminModel();
		am.setStatus(STATUS_OK);
		am.setRole(ROLE_SUPER_ADMIN);
		am.setAccount(rf.getAccount());
		am.setNickName(rf.getNickName());
		am.setPassword(transferPassword(rf.getPassword()));
		am.setEmail(rf.getEmail());
		am.setCellphone(rf.getCellphone());
		adminMapper.insertAdmin(am);

		// The account is new and the acting user is itself, so -127 is passed as the actor instead
		// of an admin id.
		logService.logAdminOperation("初始化超级管理员", "成功", am.getAccount(), am.getID(), -127, rf.getRemoteAddress());
	}

	/**
	 * 初始化时设置超级管理员的密码保护问题，只能设置一次
	 */
	@Transactional
	public void setupSuperAdminPasswordSafetyQuestions(PasswordSafetyForm psf) throws InvalidOperationException {
		// The super admin must exist and have no recovery question yet. This endpoint is for
		// first-time setup only, and later changes go through
		// updateAdminAccountWithPasswordSafety.
		AdminModel am = adminMapper.selectSuperAdminWithPasswordSafety();
		if (am == null) {
			throw new InvalidOperationException("系统尚未初始化，请先注册超级管理员！");
		}
		if (am.getPasswordSafety() != null) {
			throw new InvalidOperationException("密码保护问题已设置，请登录后修改！");
		}

		PasswordSafetyModel psm = new PasswordSafetyModel();
		psm.setQuestionID(psf.getQuestion());
		psm.setAnswer(psf.getAnswer());
		psm.setUserID(am.getID());
		psm.setCreateBy(am.getID());
		adminPasswordSafetyMapper.insertPasswordSafety(psm);
		logService.logAdminOperation("密保设置", "成功", am.getAccount(), am.getID(), am.getID(), psf.getRemoteAddress());
	}

	/**
	 * Returns null for an unknown id rather than throwing.
	 */
	public UserVO queryAdminAccountInfo(Integer adminID) {
		AdminModel am = adminMapper.selectAdmin(adminID);
		return am == null ? null : am.toUserVO();
	}

	public void updateAdminAccountInfo(RegisterForm af) throws InvalidOperationException {
		AdminModel am = adminMapper.selectAdmin(af.getID());
		if (am == null) {
			throw new InvalidOperationException("非法操作！");
		}

		// email and cellphone are always put, even when null, while nickName is put only when
		// given. What a null value does depends on the mapper's updateAdmin SQL.
		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("ID", af.getID());
		paraMap.put("email", af.getEmail());
		if (af.getNickName() != null) {
			paraMap.put("nickName", af.getNickName());
		}
		paraMap.put("cellphone", af.getCellphone());

		int result = adminMapper.updateAdmin(paraMap);
		logService.logAdminOperation("更新账户信息", (result==1)?"成功":"失败", am.getAccount(), am.getID(), af.getCreateBy(), af.getRemoteAddress());
	}

	/**
	 * Looks the account up by ID alone, through the same mapper call that recoverUserPassword uses
	 * with account and email.
	 */
	public UserVO queryAdminAccountWithPasswordSafety(Integer adminID) {
		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("ID", adminID);

		AdminModel am = adminMapper.selectAdminWithPasswordSafety(paraMap);
		return am == null ? null : am.toUserVO();
	}

	/**
	 * Matches on account only, whatever the role, so a system admin cannot take the super admin's
	 * account name.
	 */
	public boolean isAccountExist(String account) {
		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("account", account);
		return adminMapper.selectAdminByMap(paraMap) != null;
	}

	/**
	 * Treats a missing form ID as meaning no question exists yet, and inserts one. With an ID it
	 * updates that row, and zero updated rows are only logged as a failure.
	 */
	@Transactional
	public void updateAdminAccountWithPasswordSafety(PasswordSafetyForm psf) {
		PasswordSafetyModel psm = new PasswordSafetyModel();
		psm.setQuestionID(psf.getQuestion());
		psm.setAnswer(psf.getAnswer());
		// The acting admin's id (createBy) becomes the owner, so an admin can only set up their
		// own question.
		psm.setUserID(psf.getCreateBy());
		psm.setID(psf.getID());

		if (psf.getID() == null) {
			psm.setCreateBy(psf.getCreateBy());
			adminPasswordSafetyMapper.insertPasswordSafety(psm);
			logService.logAdminOperation("密保设置", "成功", "管理员ID", psm.getUserID(), psm.getUserID(), psf.getRemoteAddress());
		} else {
			int result = adminPasswordSafetyMapper.updatePasswordSafety(psm);
			logService.logAdminOperation("密保更新", (result==1)?"成功":"失败", "管理员ID", psm.getUserID(), psm.getUserID(), psf.getRemoteAddress());
		}
	}

	/**
	 * Verifies the old password by calling loginService.adminLogin with the session account. If it
	 * throws, nothing is updated. Only the new password goes into the update map, so other columns
	 * are left alone.
	 */
	public void updateAdminPassword(RegisterForm rf, UserVO admin) throws BadAccountStatusException, WrongAccountOrPasswordException {
		LoginForm lf = new LoginForm();
		lf.setAccount(admin.getAccount());
		lf.setPassword(rf.getOldPassword());

		UserVO uv = loginService.adminLogin(lf);
		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("ID", uv.getID());
		paraMap.put("password", transferPassword(rf.getPassword()));

		int result = adminMapper.updateAdmin(paraMap);
		logService.logAdminOperation("更新密码", (result==1)?"成功":"失败", uv.getAccount(), uv.getID(), uv.getID(), rf.getRemoteAddress());
	}

	/**
	 * Looks the admin up by account plus email together, then checks the stored question and
	 * answer before resetting the password.
	 */
	@Transactional
	public String recoverUserPassword(RegisterForm rf, Integer question, String answer) throws PasswordRecoverException {
		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("account", rf.getAccount());
		paraMap.put("email", rf.getEmail());

		AdminModel am = adminMapper.selectAdminWithPasswordSafety(paraMap);
		if (am == null)
			throw new PasswordRecoverException("未找到匹配的账户！");

		PasswordSafetyModel psm = am.getPasswordSafety();
		if (psm == null)
			throw new PasswordRecoverException("您未设置过密码找回问题，无法找回密码，请联系管理员！");

		// Compares the question id as an int, so a null question argument throws
		// NullPointerException. The answer must match exactly, including case. For example, a
		// stored question 3 with answer "Blue" rejects (3, "blue").
		if (psm.getQuestionID() == question.intValue() && psm.getAnswer().equals(answer)) {
			String randomPassword = genRandomPassword();

			// Clears the map so account and email from the lookup do not go into updateAdmin. Only
			// ID and the new password remain.
			paraMap.clear();
			paraMap.put("ID", am.getID());
			paraMap.put("password", transferPassword(randomPassword));
			adminMapper.updateAdmin(paraMap);

			logService.logAdminOperation("找回密码", "成功", am.getAccount(), am.getID(), am.getID(), rf.getRemoteAddress());

			// Returns the new password in plain text so the caller can show it. Only its
			// transferPassword form is stored.
			return randomPassword;
		} else {
			throw new PasswordRecoverException("密码找回问题或答案错误！");
		}
	}

	/**
	 * Counts first and stores the total in dtc for the DataTables answer. With a count of 0, the
	 * row query is skipped and an empty list is returned.
	 */
	public List<UserVO> showSystemAdmins(DataTableCriterias dtc) {
		List<UserVO> adminVOList = new ArrayList<UserVO>();
		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("role", ROLE_SYSTEM_ADMIN);
		putCriterias(paraMap, dtc);

		int totalCount = adminMapper.countAdmins(paraMap);
		dtc.setTotalCount(totalCount);
		if (totalCount == 0) {
			return adminVOList;
		}

		for (AdminModel am : adminMapper.selectAdmins(paraMap)) {
			adminVOList.add(am.toUserVO());
		}
		return adminVOList;
	}

	public UserVO selectSystemAdmin(Integer adminID) {
		AdminModel am = selectSystemAdminModel(adminID);
		return am == null ? null : am.toUserVO();
	}

	/**
	 * The account name must be unused before a new system admin row is inserted with status OK.
	 */
	@Transactional
	public void registerAdmin(AddAdminForm aaf) throws AccountAlreadyExistException {
		if (isAccountExist(aaf.getAccount())) {
			throw new AccountAlreadyExistException("用户名已存在！");
		}

		AdminModel am = new AdminModel();
		am.setStatus(STATUS_OK);
		am.setRole(ROLE_SYSTEM_ADMIN);
		am.setAccount(aaf.getAccount());
		am.setNickName(aaf.getNickName());
		am.setPassword(transferPassword(aaf.getPassword()));
		am.setEmail(aaf.getEmail());
		am.setCellphone(aaf.getCellphone());
		am.setCreateBy(aaf.getCreateBy());
		adminMapper.insertAdmin(am);

		logService.logAdminOperation("添加系统管理员", "成功", am.getAccount(), am.getID(), aaf.getCreateBy(), aaf.getRemoteAddress());
	}

	/**
	 * 更新系统管理员的昵称、邮箱、手机号，填写了密码时一并重置密码
	 */
	@Transactional
	public UserVO updateSystemAdmin(AddAdminForm aaf) throws BadFormParameterException {
		// Looks up with ROLE_SYSTEM_ADMIN, so an id belonging to the super admin is reported as
		// not existing.
		AdminModel am = selectSystemAdminModel(aaf.getID());
		if (am == null) {
			throw new BadFormParameterException("系统管理员不存在！");
		}

		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("ID", am.getID());
		paraMap.put("nickName", aaf.getNickName());
		paraMap.put("email", aaf.getEmail());
		paraMap.put("cellphone", aaf.getCellphone());
		// A null or empty password keeps the old one, and only a non-empty value is hashed and
		// set.
		if (aaf.getPassword() != null && aaf.getPassword().length() > 0) {
			paraMap.put("password", transferPassword(aaf.getPassword()));
		}
		int result = adminMapper.updateAdmin(paraMap);
		logService.logAdminOperation("更新系统管理员", (result==1)?"成功":"失败", am.getAccount(), am.getID(), aaf.getCreateBy(), aaf.getRemoteAddress());

		// Reads the row again after the update, so the caller gets the stored values rather than
		// the form's.
		return adminMapper.selectAdmin(am.getID()).toUserVO();
	}

	/**
	 * 删除系统管理员，失败时返回 null
	 */
	@Transactional
	public UserVO deleteAdmin(ActionForm af) {
		// Also returns null when the id is not a system admin or the delete changed no rows. In
		// those cases nothing is logged.
		AdminModel am = selectSystemAdminModel(af.getID());
		if (am == null || adminMapper.deleteAdmin(am.getID()) == 0) {
			return null;
		}

		logService.logAdminOperation("删除系统管理员", "成功", am.getAccount(), am.getID(), af.getCreateBy(), af.getRemoteAddress());
		return am.toUserVO();
	}

	/**
	 * ID and role are looked up together. A match on ID alone is not enough.
	 */
	private AdminModel selectSystemAdminModel(Integer adminID) {
		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("ID", adminID);
		paraMap.put("role", ROLE_SYSTEM_ADMIN);
		return adminMapper.selectSystemOrAppAdmin(paraMap);
	}
}
