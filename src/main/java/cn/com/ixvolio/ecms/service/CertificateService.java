/*
 * Returns one page of certificates for an application and records the total match count on the
 * paging criteria. When a user ID is given, the application must first be found for that user, and
 * otherwise the call is refused before any certificate query runs. Matching models are converted
 * to view objects one by one.
 */
package cn.com.ixvolio.ecms.service;

import cn.com.ixvolio.ecms.exception.InvalidOperationException;
import cn.com.ixvolio.ecms.mybatis.mapper.AppMapper;
import cn.com.ixvolio.ecms.mybatis.mapper.CertificateMapper;
import cn.com.ixvolio.ecms.mybatis.model.AppModel;
import cn.com.ixvolio.ecms.mybatis.model.CertificateModel;
import cn.com.ixvolio.ecms.web.datatable.DataTableCriterias;
import cn.com.ixvolio.ecms.web.vo.CertificateVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CertificateService extends BaseService {

	@Autowired
	private CertificateMapper certificateMapper;
	
	@Autowired
	private AppMapper appMapper;
	
	/**
	 * 根据appID查询证书。
	 * userID不为空，需要条件是应用管理员
	 * 
	 * @param appID 应用ID
	 * @param userID 用户ID
	 * @param dtc 数据查询条件
	 * @return 证书集合
	 * @throws InvalidOperationException 非法操作不予处理
	 */
	public List<CertificateVO> selectCertificate(Integer appID, Integer userID, DataTableCriterias dtc) throws InvalidOperationException{
		List<CertificateVO> certificateVOs = new ArrayList<CertificateVO>();
		Map<String,Object> paraMap = new HashMap<String, Object>();
		// A null userID skips the ownership check, so callers that pass no user ID get every
		// certificate of the application.
		if (userID != null) {
			paraMap.put("appID", appID);
			paraMap.put("userID", userID);
			AppModel am = appMapper.selectAppByIDAndUserID(paraMap);
			if (am == null)
				throw new InvalidOperationException("操作错误，未查询到匹配的数据");
		}
		// The same map is reused for the certificate queries, so clearing it drops userID from the
		// filters; appID is put back just below.
		paraMap.clear();//初始化map
		paraMap.put("limit", dtc.getLength());
		paraMap.put("offset", dtc.getStart());
		paraMap.put("appID", appID);
		Object keyWordObj = dtc.getSearch().get(DataTableCriterias.SearchCriterias.value);
		if (keyWordObj != null) {
			String keyWord = (String) keyWordObj;
			// Keywords of one character are ignored, so a single-letter search returns unfiltered
			// results.
			if (keyWord.length() > 1)
				paraMap.put("keyWord", toFuzzyQuery(keyWord));
		}
		// The count runs first with the same map and is stored on dtc as the total; when it is
		// zero the page query is skipped and an empty list is returned.
		int totalCount = certificateMapper.countCertificateByParameter(paraMap);
		dtc.setTotalCount(totalCount);
		if (totalCount > 0){
			List<CertificateModel> certificateModelList = certificateMapper.selectCertificateByParameter(paraMap);
			for(CertificateModel cm : certificateModelList)
				certificateVOs.add(cm.toCertificateVO());
		}
		return certificateVOs;
	}
}
