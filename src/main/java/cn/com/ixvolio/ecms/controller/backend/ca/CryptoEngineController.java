/*
 * Reads and stores the crypto engine setting under /backend/ca/engine/setup. The GET handler loads
 * the stored parameter from SystemSettingService and exposes its value to the setup view as
 * "engineType". The POST handler passes the bound EngineForm to setupCryptoEngineParameters and
 * redirects back to the same setup page with a flash "messenger" Prompt. Of the CRUDController
 * methods, create and its companion doCreate are the ones given request mappings in this class.
 */
package cn.com.ixvolio.ecms.controller.backend.ca;

import cn.com.ixvolio.ecms.controller.BaseController;
import cn.com.ixvolio.ecms.controller.Prompt;
import cn.com.ixvolio.ecms.controller.common.CRUDController;
import cn.com.ixvolio.ecms.mybatis.model.ParameterModel;
import cn.com.ixvolio.ecms.service.SystemSettingService;
import cn.com.ixvolio.ecms.web.datatable.DataTableCriterias;
import cn.com.ixvolio.ecms.web.form.ActionForm;
import cn.com.ixvolio.ecms.web.form.localca.EngineForm;
import cn.com.ixvolio.lssf.auth.AdminPassport;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@Controller
@RequestMapping(value = "/backend/ca/engine")
public class CryptoEngineController extends BaseController implements
		CRUDController {
	@Autowired
	private SystemSettingService systemSettingService;

	@Override
	public String retrieveAll(String status, ModelMap modelMap) {
		return null;
	}

	@Override
	public Map<String, Object> doRetrieveAll(String status, DataTableCriterias dtc) {
		return null;
	}

	@Override
	public String retrieveDetail(Integer targetID, ModelMap modelMap) {
		return null;
	}

	@Override
	public String executeAction(Integer targetID, ActionForm af,
			RedirectAttributes redirectAttributes) {
		return null;
	}

	@Override
	public String delete(Integer targetID, RedirectAttributes redirectAttributes) {
		return null;
	}

	@Override
	public String update(Integer targetID, RedirectAttributes redirectAttributes) {
		return null;
	}

	@Override
	@AdminPassport({ "super_admin", "system_admin" })
	@RequestMapping(value = "/setup", method = RequestMethod.GET)
	public String create(ModelMap modelMap) {
		ParameterModel pm = systemSettingService.selectCryptoEngineParameter();
		// When no parameter row exists, pm is null and "engineType" is stored as null rather than
		// the call throwing.
		String engineType = pm == null ? null : pm.getValue();
		modelMap.put("engineType", engineType);
		return "backend/ca/engine/setup";
	}

	@AdminPassport({ "super_admin", "system_admin" })
	@RequestMapping(value = "/setup", method = RequestMethod.POST)
	public String doCreate(RedirectAttributes redirectAttributes,EngineForm engineForm) {
		// There is no exception handling around this call. The prompt is only created after the
		// call returns, so a service exception leaves the handler before any flash attribute is
		// added.
		systemSettingService.setupCryptoEngineParameters(engineForm);
		Prompt p = new Prompt(1, "加密引擎设置成功");
		redirectAttributes.addFlashAttribute("messenger", p);
		return this.redirectTo("/backend/ca/engine/setup");
	}

}
