package cn.com.ixvolio.ecms.controller.common;

import cn.com.ixvolio.ecms.web.datatable.DataTableCriterias;
import cn.com.ixvolio.ecms.web.form.ActionForm;

import java.util.Map;

import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

/**
 * Handler contract for one resource. Methods returning String give a view name or redirect target.
 * doRetrieveAll instead returns the data map for a paged table query on the same status. Path
 * variable names "status" and "id" must match the placeholders in each implementation's mappings.
 */
public interface CRUDController {

	/**
	 * 列出所有
	 * 
	 * @param status
	 * @param modelMap
	 * @return
	 */
	String retrieveAll(@PathVariable("status") String status, ModelMap modelMap);

	/**
	 * 根据前端发来的条件查询所有
	 * 
	 * @param status
	 * @param dataCriterias
	 * @return
	 */
	Map<String, Object> doRetrieveAll(@PathVariable("status") String status,
			@ModelAttribute DataTableCriterias dataCriterias);

	/**
	 * 获取确切条目信息
	 * 
	 * @param targetID
	 * @param modelMap
	 * @return
	 */
	String retrieveDetail(@PathVariable("id") Integer targetID, ModelMap modelMap);

	/**
	 * 执行动作
	 * 
	 * @param targetID
	 * @param af
	 * @param redirectAttributes
	 * @return
	 */
	String executeAction(@PathVariable("id") Integer targetID, ActionForm af, RedirectAttributes redirectAttributes);

	/**
	 * 删除确切条目
	 * 
	 * @param targetID
	 * @return
	 */
	String delete(@PathVariable("id") Integer targetID, RedirectAttributes redirectAttributes);

	/**
	 * 更新确切条目
	 * 
	 * @param targetID
	 * @return
	 */
	String update(@PathVariable("id") Integer targetID, RedirectAttributes redirectAttributes);

	/**
	 * 新增条目
	 * 
	 * @return
	 */
	String create(ModelMap modelMap);
}
