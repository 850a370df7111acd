/*
 * Writes and queries operation log rows. Each public log method fixes a type code and a
 * table-qualified field name, then calls the private log method, which stamps the current time and
 * inserts one row. The paged query builds a map with limit, offset and an optional fuzzy keyword,
 * counts the rows, stores the total on the criteria and fetches the page. A fingerprint in the map
 * switches both the count and the select to the stamp-specific queries. Clearing deletes every row
 * and then inserts one row recording the clear.
 */
package cn.com.ixvolio.ecms.service;

import cn.com.ixvolio.ecms.mybatis.mapper.OperationLogMapper;
import cn.com.ixvolio.ecms.mybatis.model.OperationLogModel;
import cn.com.ixvolio.ecms.web.datatable.DataTableCriterias;
import cn.com.ixvolio.ecms.web.form.BaseForm;
import cn.com.ixvolio.ecms.web.vo.OperationLogVO;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class OperationLogService extends BaseService{

	/**
	 * Type codes written to each row. OPERATION_TYPE is shared by project, CA and app entries,
	 * which differ only in their field name.
	 */
	final int ADMIN_TYPE = 1;
	final int OPERATION_TYPE = 3;
	final int LOG_TYPE = 4;
	final int USER_TYPE = 5;
	final int LOGIN_TYPE = 6;
	final int CERTIFICATE_TYPE = 7;
	final int SEAL_TYPE = 8;
	@Autowired
	private OperationLogMapper operationLogMapper;
	
	/**
	 * 1.清空成功后，记录一条日志；
	 * 2.操作用户ID已经存在于bf中(管理员Id)；
	 * 3.操作类型为LOG_TYPE。
	 * @param bf
	 */
	@Transactional
	public void clearOperationLogs(BaseForm bf) {
		// The delete runs before the log insert inside one transaction, so the new clear record
		// survives, and a failed insert rolls back the delete.
		operationLogMapper.clearOperationLog();
		// The form's ID is recorded as the operator.
		this.logClear("清空日志", "成功", "All Logs", -127, bf.getID(), bf.getRemoteAddress());
	}
	
	/**
	 * 查询某个用户某个印章的操作日志
	 * @param dtc
	 * @param fingerprint
	 * @return
	 */
	public List<OperationLogVO> selectUserStampLogs(DataTableCriterias dtc, String fingerprint){
		Map<String,Object> paraMap = new HashMap<String, Object>();
		paraMap.put("limit", dtc.getLength());
		paraMap.put("offset", dtc.getStart());
		// The fingerprint key is what makes the shared method use the stamp-specific count and
		// select queries.
		paraMap.put("fingerprint", fingerprint);
		return selectOperationLogs(dtc, paraMap);
	}
	
	/**
	 * 查询操作日志
	 * @param dtc
	 * @return
	 */
	public List<OperationLogVO> selectOperationLogs(DataTableCriterias dtc)
	{
		Map<String,Object> paraMap = new HashMap<String, Object>();
		paraMap.put("limit", dtc.getLength());
		paraMap.put("offset", dtc.getStart());
		return selectOperationLogs(dtc, paraMap);
	}
	
	/**
	 * The keyword, added only when it is longer than one character, goes into the caller's own
	 * map, which is changed in place.
	 */
	public List<OperationLogVO> selectOperationLogs(DataTableCriterias dtc, Map paraMap) {
		Object keyWordObj = dtc.getSearch().get(DataTableCriterias.SearchCriterias.value);
		if (keyWordObj != null) {
			String keyWord = (String) keyWordObj;
			if (keyWord.length() > 1)
				paraMap.put("keyWord", toFuzzyQuery(keyWord));
		}
		int totalCount = 0;
		Object fingerprint = paraMap.get("fingerprint");
		// The count and the select branch on the same fingerprint test, so the total and the page
		// come from matching queries. The page is fetched even when the total is zero.
		totalCount = fingerprint == null ? operationLogMapper.countOperationLogs(paraMap) : operationLogMapper.countUserStampOperationLogs(paraMap);
		dtc.setTotalCount(totalCount);
		List<OperationLogVO> olvs = new ArrayList<OperationLogVO>();
		List<OperationLogModel> olms = fingerprint == null ? operationLogMapper.selectOperationLogs(paraMap) : operationLogMapper.selectUserStampOperationLogs(paraMap);
		if (olms != null && olms.size() > 0) { 
			for(OperationLogModel olm : olms)
				olvs.add(olm.toOperationLogVO());
		}
		
		return olvs;
	}
	
	/**
	 * 按条件查询操作日志
	 * @param paraMap
	 * @return
	 */
	public List<OperationLogVO> selectOperationLogs(Map paraMap)
	{
		// Runs the select with whatever map is given, with no paging defaults and no total count.
		List<OperationLogVO> olvs = new ArrayList<OperationLogVO>();
		List<OperationLogModel> olms = operationLogMapper.selectOperationLogs(paraMap);
		if (olms != null && olms.size() > 0) { 
			for(OperationLogModel olm : olms)
				olvs.add(olm.toOperationLogVO());
		}
		return olvs;
	}

	public Integer countOperationLogs(Map paraMap) {
		return operationLogMapper.countOperationLogs(paraMap);
	}
	
	/**
	 * 记录用户操作
	 * @param operation
	 * @param result
	 * @param target 目标
	 * @param fieldValue 值
	 * @param operateBy 操作用户
	 * @param remoteAddress
	 */
	public void logUser(String operation,String result,String target,Integer fieldValue, Integer operateBy, String remoteAddress){
		// The field name tells which table fieldValue refers to.
		String field = "tb_user.id";
		log(USER_TYPE, operation, result, target, field, fieldValue, operateBy, remoteAddress);
	}
	
	/**
	 * 记录管理员操作
	 * @param operation 操作描述
	 * @param target 目标
	 * @param operateBy 操作用户
	 * @param remoteAddress 远程地址
	 */
	public void logAdminOperation(String operation,String result,String target,Integer fieldValue, Integer operateBy, String remoteAddress){
		String field = "tb_admin.id";
		log(ADMIN_TYPE, operation, result, target, field, fieldValue, operateBy, remoteAddress);
	}
	
	/**
	 * 记录登录操作（管理员或普通用户）
	 * @param isAdmin
	 * @param operation 操作描述
	 * @param target 目标
	 * @param operateBy 操作用户
	 * @param remoteAddress 远程地址
	 */
	public void logLoginOperation(boolean isAdmin, String operation,String result,String target,Integer fieldValue, Integer operateBy, String remoteAddress){
		// Login entries point to the admin or user table depending on isAdmin.
		String field = isAdmin ? "tb_admin.id" : "tb_user.id";
		log(LOGIN_TYPE, operation, result, target, field, fieldValue, operateBy, remoteAddress);
	}
	
	public void logOperation(String operation,String result,String target,Integer fieldValue, Integer operateBy, String remoteAddress){
		String field = "tb_project.id";
		log(OPERATION_TYPE, operation, result, target, field, fieldValue, operateBy, remoteAddress);
	}
	
	public void logCAOperation(String operation,String result,String target,Integer fieldValue, Integer operateBy, String remoteAddress){
		String field = "tb_ca.id";
		log(OPERATION_TYPE, operation, result, target, field, fieldValue, operateBy, remoteAddress);
	}
	
	public void logAppOperation(String operation,String result,String target,Integer fieldValue, Integer operateBy, String remoteAddress){
			String field = "tb_app.id";
		log(OPERATION_TYPE, operation, result, target, field, fieldValue, operateBy, remoteAddress);
	}
	
	public void logCertificateOperation(String operation,String result,String target,Integer fieldValue, Integer operateBy, String remoteAddress){
		String field = "tb_certificate.id";
		log(CERTIFICATE_TYPE, operation, result, target, field, fieldValue, operateBy, remoteAddress);
	}
	
	public void logSealOperation(String operation,String result,String target,Integer fieldValue, Integer operateBy, String remoteAddress){
		// Seal entries use the certificate table's field name but have their own type code.
		String field = "tb_certificate.id";
		log(SEAL_TYPE, operation, result, target, field, fieldValue, operateBy, remoteAddress);
	}
	
	public void logClear(String operation,String result,String target,Integer fieldValue, Integer operateBy, String remoteAddress){
		// Clear entries store an empty field name.
		String field = "";
		log(LOG_TYPE, operation, result, target, field, fieldValue, operateBy, remoteAddress);
	}
	
	private void log(int type, String operation, String result, String target, String field, Integer fieldValue, Integer operateBy, String remoteAddress){
		OperationLogModel olm = new OperationLogModel();
		olm.setType(type);
		olm.setOperation(operation);
		olm.setResult(result);
		olm.setTarget(target);
		olm.setField(field);
		olm.setFieldValue(fieldValue);
		olm.setOperateBy(operateBy);
		olm.setIP(remoteAddress);
		// The timestamp is taken here from the server clock, not supplied by the caller.
		olm.setLogTime(new Timestamp(System.currentTimeMillis()));
		// Each entry is also printed to standard output through the model's toString before it is
		// inserted.
		System.out.println(olm.toString());
		operationLogMapper.insertOperationLog(olm);
	}
	
}
