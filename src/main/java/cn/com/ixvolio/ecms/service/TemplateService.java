/*
 * Provides the certificate template operations: listing, paging with keyword search, loading one
 * template with its fields, and creating a template together with its subject and extension rows.
 * Reads go through TemplateMapper and return view objects built by each model's toTemplateVO.
 * Creation runs in one transaction: the template row is inserted first, then its subject and
 * extension rows are built from parallel form arrays and batch-inserted under the template's ID.
 */
package cn.com.ixvolio.ecms.service;

import cn.com.ixvolio.ecms.exception.BadFormParameterException;
import cn.com.ixvolio.ecms.exception.NoResultFoundException;
import cn.com.ixvolio.ecms.mybatis.mapper.SubjectAndExtensionMapper;
import cn.com.ixvolio.ecms.mybatis.mapper.TemplateMapper;
import cn.com.ixvolio.ecms.mybatis.model.SubjectAndExtensionModel;
import cn.com.ixvolio.ecms.mybatis.model.TemplateModel;
import cn.com.ixvolio.ecms.web.datatable.DataTableCriterias;
import cn.com.ixvolio.ecms.web.form.TemplateForm;
import cn.com.ixvolio.ecms.web.vo.SubjectAndExtensionVO;
import cn.com.ixvolio.ecms.web.vo.TemplateVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TemplateService extends BaseService {
	@Autowired
	private TemplateMapper templateMapper;
	@Autowired
	private SubjectAndExtensionMapper subjectAndExtensionMapper;

	/**
	 * Converts every template returned by selectNormalTemplateForBinding into a view object and
	 * keeps the mapper's order; if the mapper returns no templates, the result is an empty list.
	 */
	public List<TemplateVO> selectNormalTemplate() {
		List<TemplateModel> tms = templateMapper.selectNormalTemplateForBinding();
		List<TemplateVO> templateVOs = new ArrayList<TemplateVO>();

		for (TemplateModel tm : tms) {
			templateVOs.add(tm.toTemplateVO());
		}

		return templateVOs;
	}

	/**
	 * Loads one template and splits its subject/extension rows into two lists by type, so callers
	 * get subjects and extensions as separate collections on the returned view object.
	 */
	public TemplateVO selectTemplate(Integer templateID) throws NoResultFoundException {
		TemplateModel tm = templateMapper.selectTemplateByID(templateID);

		if (tm == null)
			throw new NoResultFoundException("未查询到匹配数据！");

		List<SubjectAndExtensionModel> sems = tm.getSubjectAndExtension();
		List<SubjectAndExtensionVO> subject = new ArrayList<SubjectAndExtensionVO>();
		List<SubjectAndExtensionVO> extension = new ArrayList<SubjectAndExtensionVO>();

		for (SubjectAndExtensionModel sem : sems) {
			// Only type 1 counts as a subject; type 2 and any other value go to the extension
			// list.
			if (sem.getType() == 1) {
				subject.add(sem.toSubjectAndExtensionVO());
			} else {
				extension.add(sem.toSubjectAndExtensionVO());
			}
		}

		TemplateVO tv = tm.toTemplateVO();
		tv.setSubjects(subject);
		tv.setExtensions(extension);

		return tv;
	}

	/**
	 * Serves a paged table request: limit and offset come from the criteria, and the total match
	 * count is written back into the same criteria object for the caller to report.
	 */
	public List<TemplateVO> selectAllTemplate(DataTableCriterias dtc) {
		List<TemplateVO> templateVOs = new ArrayList<TemplateVO>();

		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("limit", dtc.getLength());
		paraMap.put("offset", dtc.getStart());

		Map searchMap = dtc.getSearch();
		Object keyWordObj = searchMap.get(DataTableCriterias.SearchCriterias.value);
		if (keyWordObj != null) {
			String keyWord = (String) keyWordObj;
			// A one-character keyword is ignored, so it does not filter; for example "a" lists
			// everything, while "ab" is passed through toFuzzyQuery and filters.
			if (keyWord.length() > 1) {
				paraMap.put("keyWord", toFuzzyQuery(keyWord));
			}
		}

		// The count uses the same parameters as the page query, so the total matches the filtered
		// rows and not the whole table.
		int totalCount = templateMapper.countAllTemplate(paraMap);
		dtc.setTotalCount(totalCount);

		// With no matches the page query is skipped and an empty list is returned.
		if (totalCount == 0) {
			return templateVOs;
		}

		List<TemplateModel> templateModels = templateMapper.selectAllTemplate(paraMap);
		for (TemplateModel tm : templateModels) {
			templateVOs.add(tm.toTemplateVO());
		}

		return templateVOs;
	}

	/**
	 * Both inserts share one transaction, so a failing batch insert of fields can roll back the
	 * template row inserted just before it.
	 */
	@Transactional
	public void addNewTemplate(TemplateForm form) throws BadFormParameterException {
		TemplateModel tm = buildTemplateModel(form);
		templateMapper.insertTemplate(tm);

		// The ID is read from the model only after insertTemplate, so the field rows are linked by
		// whatever ID the template model holds after the insert.
		List<SubjectAndExtensionModel> subjectAndExtensionModels = buildSubjectModel(form, tm.getID());
		subjectAndExtensionMapper.batchInsertSubjectAndExtension(subjectAndExtensionModels);
	}

	private TemplateModel buildTemplateModel(TemplateForm form) throws BadFormParameterException {
		TemplateModel tm = new TemplateModel();
		tm.setName(form.getName());
		tm.setDescription(form.getDescription());
		// New templates always start with status 1.
		tm.setStatus(1);

		tm.setKeyAlgo(form.getKeyAlgo());
		tm.setCaID(form.getCaID());
		tm.setCreateBy(form.getCreateBy());
		tm.setValidity(form.getValidity());
		tm.setKeyUsage(formatKeyUsage(form.getKeyUsage()));
		// Any non-null value for the exportable flag, whatever its text, is stored as "yes"; only
		// a missing value gives "no".
		tm.setPrivateKeyExportable(form.getPrivateKeyExportable() == null ? "no" : "yes");
		return tm;
	}

	/**
	 * Builds one row per subject or extension entry from parallel arrays, where index i of names,
	 * snames, oids and values describes the same entry.
	 */
	private List<SubjectAndExtensionModel> buildSubjectModel(TemplateForm form, Integer templateID) {
		List<SubjectAndExtensionModel> subjectModelList = new ArrayList<SubjectAndExtensionModel>();
		String[] names = form.getSubject_name();
		String[] snames = form.getSubject_sname();
		String[] oids = form.getSubject_oid();
		String[] values = form.getSubject_value();

		String[] extensionNames = form.getExtension_name();
		// Extension arrays are appended after the subject arrays, so in the combined arrays every
		// subject comes before every extension.
		if (extensionNames != null) {
			names = concat(names, extensionNames);
			snames = concat(snames, form.getExtension_sname());
			oids = concat(oids, form.getExtension_oid());
			values = concat(values, form.getExtension_value());
		}

		SubjectAndExtensionModel subject = null;
		for (int i = 0; i < names.length; i++) {
			subject = new SubjectAndExtensionModel();
			subject.setTemplateID(templateID);
			if (extensionNames == null) {
				subject.setType(1);
			} else if (i < (names.length - extensionNames.length)) {
				subject.setType(1);
			} else {
				subject.setType(2);
			}

			subject.setName(names[i]);
			subject.setSname(snames[i]);
			subject.setOid(oids[i]);
			subject.setValue(values[i]);
			subjectModelList.add(subject);
		}

		return subjectModelList;
	}

}
