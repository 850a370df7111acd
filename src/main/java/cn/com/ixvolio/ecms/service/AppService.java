/*
 * Runs the app workflows on AppMapper, AppContactMapper and AppParameterMapper. Developers add
 * apps and edit their info and contact, and admins approve, reject or freeze apps and set their
 * parameters. Each write is logged through OperationLogService, with success meaning exactly one
 * changed row. Lists go through queryAppsImpl, which turns a status word into a status code,
 * counts, and only then fetches rows.
 */
package cn.com.ixvolio.ecms.service;

import cn.com.ixvolio.ecms.exception.AppServiceException;
import cn.com.ixvolio.ecms.mybatis.mapper.AppContactMapper;
import cn.com.ixvolio.ecms.mybatis.mapper.AppMapper;
import cn.com.ixvolio.ecms.mybatis.mapper.AppParameterMapper;
import cn.com.ixvolio.ecms.mybatis.model.AppModel;
import cn.com.ixvolio.ecms.mybatis.model.AppParameterModel;
import cn.com.ixvolio.ecms.mybatis.model.ContactModel;
import cn.com.ixvolio.ecms.web.datatable.DataTableCriterias;
import cn.com.ixvolio.ecms.web.form.ActionForm;
import cn.com.ixvolio.ecms.web.form.AppForm;
import cn.com.ixvolio.ecms.web.form.AppParameterForm;
import cn.com.ixvolio.ecms.web.form.ContactForm;
import cn.com.ixvolio.ecms.web.vo.AppVO;
import cn.com.ixvolio.util.AppKeyGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 应用服务：
 * 		开发者的应用（新增、信息与联系人维护），后台的应用审核（批准、拒绝、冻结）与应用参数
 *
 */
@Service
public class AppService extends BaseService {
	/**
	 * Stored app status codes: a new app starts at STATUS_2AUDIT and processApp moves it to one of
	 * the others.
	 */
	final int STATUS_2AUDIT = 0;
	final int STATUS_OK = 1;
	final int STATUS_REJECTED = -1;
	final int STATUS_FROZEN = -2;

	@Autowired
	private AppMapper appMapper;
	@Autowired
	private AppContactMapper appContactMapper;
	@Autowired
	private AppParameterMapper appParameterMapper;
	@Autowired
	private OperationLogService logService;

	/**
	 * Passes an empty map, so no userID filter is applied and apps of every developer are listed.
	 */
	public List<AppVO> queryAllApps(DataTableCriterias dtc, String status, Integer adminID) {
		return queryAppsImpl(dtc, status, new HashMap<String, Object>());
	}

	/**
	 * Adds the developer's userID to the criteria, so only that developer's apps are counted and
	 * listed.
	 */
	public List<AppVO> queryDeveloperAllApps(DataTableCriterias dtc, String status, Integer userID) {
		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("userID", userID);
		return queryAppsImpl(dtc, status, paraMap);
	}

	public AppVO queryAppDetailByAdmin(Integer appID, Integer adminID) {
		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("ID", appID);
		AppModel am = appMapper.selectAppDetailByParameter(paraMap);
		return am == null ? null : am.toAppVO();
	}

	public AppVO queryAppForUser(Integer appID, Integer userID) {
		AppModel am = selectUserApp(appID, userID);
		return am == null ? null : am.toAppVO();
	}

	/**
	 * New apps always start awaiting audit and are owned by the acting developer. A database
	 * failure is turned into AppServiceException.
	 */
	public void addApp(AppForm af) throws AppServiceException {
		AppModel am = buildAppModel(af);
		am.setStatus(STATUS_2AUDIT);
		am.setUserID(af.getCreateBy());
		am.setCreateBy(af.getCreateBy());
		try {
			appMapper.insertApp(am);
		} catch (DataAccessException e) {
			throw new AppServiceException("保存应用信息失败", e);
		}

		logService.logAppOperation("添加应用", "成功", am.getName(), am.getID(), af.getCreateBy(), af.getRemoteAddress());
	}

	/**
	 * 开发者更新自己应用的信息；未上传新图标时保留原图标
	 */
	public void updateAppInfo(AppForm af) {
		// buildAppModel leaves logo null when no file was uploaded. userID is set from the acting
		// developer rather than taken from the form.
		AppModel am = buildAppModel(af);
		am.setID(af.getID());
		am.setUserID(af.getCreateBy());

		int result = appMapper.updateAppInfo(am);
		logService.logAppOperation("更新应用信息", (result==1)?"成功":"失败", am.getName(), af.getID(), af.getCreateBy(), af.getRemoteAddress());
	}

	/**
	 * 开发者更新自己应用的联系人，尚无联系人时新增
	 */
	@Transactional
	public void updateAppContact(ContactForm cf) {
		// Only the owner's app is looked up. If it is not found, a failure is logged and the
		// method returns without writing.
		AppModel am = selectUserApp(cf.getID(), cf.getCreateBy());
		if (am == null) {
			logService.logAppOperation("更新应用联系人", "失败", "应用ID", cf.getID(), cf.getCreateBy(), cf.getRemoteAddress());
			return;
		}

		ContactModel cm = new ContactModel();
		cm.setAppID(am.getID());
		cm.setName(cf.getName());
		cm.setPhone(cf.getPhone());
		cm.setEmail(cf.getEmail());
		cm.setAddress(cf.getAddress());
		cm.setCreateBy(cf.getCreateBy());
		if (appContactMapper.updateContact(cm) == 0) {
			appContactMapper.insertContact(cm);
		}
		logService.logAppOperation("更新应用联系人", "成功", am.getName(), am.getID(), cf.getCreateBy(), cf.getRemoteAddress());
	}

	/**
	 * 审核（approve：绑定证书模板并生成 app key 和 app secret；reject：记录原因）或冻结应用
	 */
	@Transactional
	public void processApp(ActionForm af) {
		// Returns silently for an unknown app id, with nothing written or logged.
		AppModel am = appMapper.selectAppBrief(af.getID());
		if (am == null) {
			return;
		}

		String action;
		// Only "approve" and "reject" are matched. Any other action, including one that is not
		// recognised, freezes the app, and a null action throws NullPointerException.
		if (af.getAction().equals("approve")) {
			action = "审核应用";
			am.setStatus(STATUS_OK);
			am.setTemplateID(af.getTemplateID());
			// Keys are generated only on the first approval. Approving a frozen or rejected app
			// again keeps the key and secret it already has.
			if (am.getAppKey() == null) {
				am.setAppKey(AppKeyGenerator.generateAppKey());
				am.setAppSecret(AppKeyGenerator.generateAppSecret());
			}
		} else if (af.getAction().equals("reject")) {
			action = "审核应用";
			am.setStatus(STATUS_REJECTED);
			am.setReason(af.getReason());
		} else {
			action = "冻结应用";
			am.setStatus(STATUS_FROZEN);
		}
		// createBy is set to the acting admin before updateAppStatus, so this model carries that
		// admin rather than the app's creator.
		am.setCreateBy(af.getCreateBy());

		int result = appMapper.updateAppStatus(am);
		logService.logAppOperation(action, (result==1)?"成功":"失败", am.getName(), am.getID(), af.getCreateBy(), af.getRemoteAddress());
	}

	/**
	 * 设置应用参数（发证总量、访问频率、签章开关与签章服务器证书），尚未设置时新增
	 */
	@Transactional
	public void updateAppParameter(AppParameterForm apf) {
		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("appID", apf.getAppID());
		AppParameterModel apm = appParameterMapper.selectAppParameter(paraMap);

		if (apm == null) {
			apm = new AppParameterModel();
			apm.setAppID(apf.getAppID());
			apm.setCreateBy(apf.getCreateBy());
		}
		apm.setTotalQuantity(apf.getTotalQuantity());
		apm.setRateLimit(apf.getRateLimit());
		apm.setEnableSeal(apf.getEnableSeal());
		apm.setServerCertificateId(apf.getServerCertificateId());

		// The ID of the loaded row decides between insert and update. A model built fresh above
		// has a null ID and is inserted.
		int result = apm.getID() == null ? appParameterMapper.insertAppParameter(apm) : appParameterMapper.updateAppParameter(apm);
		logService.logAppOperation("设置应用参数", (result==1)?"成功":"失败", "应用ID", apf.getAppID(), apf.getCreateBy(), apf.getRemoteAddress());
	}

	private AppModel selectUserApp(Integer appID, Integer userID) {
		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("ID", appID);
		paraMap.put("userID", userID);
		return appMapper.selectAppByIDAndUserID(paraMap);
	}

	private AppModel buildAppModel(AppForm af) {
		AppModel am = new AppModel();
		am.setName(af.getName());
		am.setUrl(af.getUrl());
		am.setDescription(af.getDescription());
		am.setEnterpriseName(af.getEnterpriseName());
		am.setEnterpriseUscCode(af.getEnterpriseUscCode());
		// An upload that is present but empty counts as no logo.
		if (af.getLogo() != null && !af.getLogo().isEmpty()) {
			am.setLogo(af.getLogo().getBytes());
		}
		return am;
	}

	private List<AppVO> queryAppsImpl(DataTableCriterias dtc, String status, Map<String, Object> paraMap) {
		List<AppVO> appVOList = new ArrayList<AppVO>();
		int appStatus = getIntStatus(status);
		// -127 means no status filter. For example, "frozen" adds status -2 to the map, while
		// "all" or any other unknown word adds nothing, so every status is returned.
		if (-127 != appStatus) {
			paraMap.put("status", appStatus);
		}
		putCriterias(paraMap, dtc);

		int totalCount = appMapper.countAppsByParameters(paraMap);
		dtc.setTotalCount(totalCount);
		if (totalCount == 0) {
			return appVOList;
		}

		for (AppModel am : appMapper.selectAppsByParameters(paraMap)) {
			appVOList.add(am.toAppVO());
		}
		return appVOList;
	}

	private int getIntStatus(String status) {
		// Switching on a null status throws NullPointerException, so callers must pass a word.
		switch (status) {
		case "2audit":
			return STATUS_2AUDIT;
		case "normal":
			return STATUS_OK;
		case "frozen":
			return STATUS_FROZEN;
		case "rejected":
			return STATUS_REJECTED;
		default:
			return -127;
		}
	}
}
