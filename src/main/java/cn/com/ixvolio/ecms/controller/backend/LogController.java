/*
 * Gives super, system and audit administrators the operation log. A GET renders the table page,
 * and that page POSTs DataTables criteria back to the same path to receive the JSON rows. A
 * separate POST clears the log through OperationLogService and then returns to the list.
 */
package cn.com.ixvolio.ecms.controller.backend;

import cn.com.ixvolio.ecms.controller.BaseController;
import cn.com.ixvolio.ecms.service.OperationLogService;
import cn.com.ixvolio.ecms.web.datatable.DataTableCriterias;
import cn.com.ixvolio.ecms.web.form.ActionForm;
import cn.com.ixvolio.ecms.web.vo.OperationLogVO;
import cn.com.ixvolio.lssf.auth.AdminPassport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/backend/log")
public class LogController extends BaseController {

	@Autowired
	private OperationLogService logService;

	@AdminPassport({ "super_admin", "system_admin", "audit_admin" })
	@RequestMapping(value = "/all", method = RequestMethod.GET)
	public String showAllLogs() {
		return "backend/log/all";
	}

	@AdminPassport({ "super_admin", "system_admin", "audit_admin" })
	@ResponseBody
	@RequestMapping(value = "/all", method = RequestMethod.POST)
	public Map<String, Object> doShowAllOperationLogs(DataTableCriterias dtc) {
		Map<String, Object> respMap = new HashMap<>();
		// DataTables matches replies to requests by the echoed draw counter, so the value from the
		// request is copied back before the rows are added.
		respMap.put("draw", dtc.getDraw());
		List<OperationLogVO> olvs = logService.selectOperationLogs(dtc);
		fillResponseMap(olvs, dtc, respMap);
		return respMap;
	}

	@AdminPassport({ "super_admin", "system_admin", "audit_admin" })
	@RequestMapping(value = "/clear", method = RequestMethod.POST)
	public String clearLogs() {
		// The form's ID holds the acting admin's own ID, not a log ID, and is sent together with
		// the remote address for the service to use when clearing.
		ActionForm bf = new ActionForm();
		bf.setID(getAdminID());
		bf.setRemoteAddress(getRemoteAddress());
		logService.clearOperationLogs(bf);
		return redirectTo("/backend/log/all");
	}

}
