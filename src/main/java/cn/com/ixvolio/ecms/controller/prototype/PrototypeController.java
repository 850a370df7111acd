package cn.com.ixvolio.ecms.controller.prototype;

import cn.com.ixvolio.ecms.controller.BaseController;
import cn.com.ixvolio.ecms.controller.Prompt;
import cn.com.ixvolio.ecms.controller.common.CRUDController;
import cn.com.ixvolio.ecms.web.datatable.DataTableCriterias;
import cn.com.ixvolio.ecms.web.form.ActionForm;
import cn.com.ixvolio.ecms.web.form.PrototypeForm;
import cn.com.ixvolio.ecms.web.vo.PrototypeVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.BeanUtils;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@Controller
@RequestMapping("/prototype")
public class PrototypeController extends BaseController implements CRUDController{
	/**
	 * In-memory store shared by every request this controller serves; rows added by doCreate stay
	 * until the instance goes away. Handlers that read or change it hold the controller's lock.
	 */
	List<PrototypeVO> pvs = new ArrayList<PrototypeVO>();

	@RequestMapping(value = "/index", method = RequestMethod.GET)
	public String prototype() {
		return "prototype/index";
	}

	/**
	 * get return view of all prototypes of specified status<br/>
	 * all information will be loaded by another request <i>
	 * doRetrieveAll(String, DataTableCriterias)</i><br/>
	 * 述所有原型
	 * 
	 * @param status
	 *            prototype status
	 * @param modelMap
	 * @return
	 */
	@Override
	@RequestMapping(value = "/status/{status}", method = RequestMethod.GET)
	public String retrieveAll(@PathVariable("status") String status, ModelMap modelMap) {
		return "prototype/all";
	}

	/**
	 * get DataTablesCriterias information to filter specific prototypes<br/>
	 * 全部原型
	 * 
	 * @param status
	 *            prototype status
	 * @param dtc
	 *            DataTablesCriterias object, contains standard required
	 *            information to display in or submit from a DataTables
	 * @return
	 */
	@Override
	@RequestMapping(value = "/status/{status}", method = RequestMethod.POST)
	@ResponseBody
	public synchronized Map<String, Object> doRetrieveAll(@PathVariable("status") String status, @ModelAttribute DataTableCriterias dtc) {
		Map<String, Object> respMap = new HashMap<String, Object>();
		dtc.getOrder();

		// Sample rows are created only while the list is empty, so they are added once and never
		// replace created rows.
		if (pvs.size() == 0) {// in-memory list is empty, then fill it with sample data
			PrototypeVO pv = null;
			// Creates 14 rows, name1 to name14, whose status alternates 1, 0, 1, ...
			for (int i = 1; i < 15; i++) {
				pv = new PrototypeVO();
				pv.setID(i - 1);
				pv.setStatus(i % 2);
				pv.setName("name" + i);
				pv.setDescription("description" + i);
				pv.setCreateBy("demo");
				pvs.add(pv);
			}
		}
		// Precondition: start must not exceed the list size, or subList throws.
		int from = dtc.getStart();
		// Clamps the page end to the list size. Example with 14 rows: start 10, length 10 gives 10
		// > 4, so to = 14; start 0, length 10 gives to = 10.
		int to = dtc.getLength() > pvs.size() - from ? pvs.size() : from + dtc.getLength();
		// A copy of the page, so a later create cannot change it while the response is written.
		List<PrototypeVO> currentPVS = new ArrayList<PrototypeVO>(pvs.subList(from, to));
		// Total is the whole list size, not the page size, so the table can compute its page
		// count.
		dtc.setTotalCount(pvs.size());
		fillResponseMap(currentPVS, dtc, respMap);
		return respMap;
	}

	/**
	 * query information of specified prototype<br/>
	 * show the details of a specific prototype 查看所选的原型
	 * 
	 * @param targetID
	 * @param modelMap
	 * @return
	 */
	@Override
	@RequestMapping(value = "/{id}/detail", method = RequestMethod.GET)
	public String retrieveDetail(@PathVariable("id") Integer targetID, ModelMap modelMap) {
		return null;
	}

	/**
	 * modify states of prototypes<br/>
	 * activate/suspend/resume prototypes in batch 启用/禁用所选的原型
	 * 
	 * @param targetID
	 * @param af
	 * @return
	 */
	@Override
	public String executeAction(@PathVariable("id") Integer targetID, ActionForm af, RedirectAttributes redirectAttributes) {
		return null;
	}

	/**
	 * delete prototype identified by the prototype ID<br/>
	 * 删除所选的原型
	 * 
	 * @param targetID
	 * @return
	 */
	@Override
	@RequestMapping(value = "/{id}/delete", method = RequestMethod.GET)
	public String delete(@PathVariable("id") Integer targetID, RedirectAttributes rAttributes) {
		return null;
	}

	/**
	 * handle the request of updating information of a prototype<br/>
	 * update information of specified prototype 编辑原型
	 * 
	 * @param targetID
	 * @return
	 */
	@Override
	@RequestMapping(value = "/{id}/update", method = RequestMethod.POST)
	public String update(@PathVariable("id") Integer targetID, RedirectAttributes rAttributes) {
		return null;
	}

	/**
	 * get the view of creating a new prototype 添加原型
	 * 
	 * @param modelMap
	 * @return
	 */
	@Override
	@RequestMapping(value = "/create", method = RequestMethod.GET)
	public String create(ModelMap modelMap) {
		return "prototype/create";
	}

	@RequestMapping(value = "/create", method = RequestMethod.POST)
	public synchronized String doCreate(HttpServletRequest request, RedirectAttributes rAttributes) {
		PrototypeForm pf = getRequestForm(PrototypeForm.class, request);
		PrototypeVO pv = new PrototypeVO();
		try {
			// Commons BeanUtils takes the destination first, then the source.
			BeanUtils.copyProperties(pv, pf);
			// Set after the copy so these fixed values override anything the form supplied.
			pv.setCreateBy("demo");
			pv.setStatus(1);
			// ID is the list size before the add, i.e. the new row's index; with 14 rows it is 14.
			pv.setID(pvs.size());
			pvs.add(pv);
			rAttributes.addFlashAttribute("messenger", new Prompt("添加成功"));
		}
		catch (Exception e) {
			e.printStackTrace();
			rAttributes.addFlashAttribute("messenger", new Prompt(0, "添加失败"));
		}
		// Redirects on both success and failure; the flash prompt carries the outcome.
		return redirectTo("/prototype/status/1");
	}

}
