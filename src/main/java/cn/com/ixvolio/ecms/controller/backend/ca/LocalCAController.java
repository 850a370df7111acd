/*
 * Manages the local CA through LocalCAService under /backend/ca/local. The "status" path segment
 * selects between two listings: issued certificates and PKCS#10 requests. The PKCS#10 flow creates
 * a request, lists it under the pkcs10 status, and downloads it by ID as a PEM attachment.
 * Certificate import posts a CAForm and returns to the certificate listing. A JSON endpoint
 * returns the certificates available for binding with a numeric "ret" code. Each handler that
 * writes or downloads first stamps the admin ID and remote address onto the form.
 */
package cn.com.ixvolio.ecms.controller.backend.ca;

import cn.com.ixvolio.ecms.controller.BaseController;
import cn.com.ixvolio.ecms.controller.Prompt;
import cn.com.ixvolio.ecms.controller.common.CRUDController;
import cn.com.ixvolio.ecms.exception.CAServiceException;
import cn.com.ixvolio.ecms.service.LocalCAService;
import cn.com.ixvolio.ecms.web.datatable.DataTableCriterias;
import cn.com.ixvolio.ecms.web.form.ActionForm;
import cn.com.ixvolio.ecms.web.form.BaseForm;
import cn.com.ixvolio.ecms.web.form.CAForm;
import cn.com.ixvolio.ecms.web.form.localca.PKCS10Form;
import cn.com.ixvolio.ecms.web.vo.LocalCAVO;
import cn.com.ixvolio.jcee.common.impl.operator.OperatorCreationException;
import cn.com.ixvolio.jcee.utils.StringFormatHelper;
import cn.com.ixvolio.lssf.auth.AdminPassport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@Controller
@RequestMapping(value = "/backend/ca/local")
public class LocalCAController extends BaseController implements CRUDController {
	@Autowired
	private LocalCAService localCAService;

	@Override
	@AdminPassport({ "super_admin", "system_admin" })
	@RequestMapping(value = "/certificate/all/{status}", method = RequestMethod.GET)
	public String retrieveAll(@PathVariable("status") String status,
			ModelMap modelMap) {
		String view = null;
		// Only the exact value "pkcs10" selects the request list. Any other value, such as "cert"
		// used by the import redirect, renders the certificate list.
		if ("pkcs10".equals(status)) {
			view = "backend/ca/local/pkcs10_all";
		} else {
			view = "backend/ca/local/all";
		}
		return view;
	}

	@Override
	@AdminPassport({ "super_admin", "system_admin" })
	@RequestMapping(value = "/certificate/all/{status}", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> doRetrieveAll(@PathVariable("status") String status, DataTableCriterias dtc) {
		Map<String, Object> respMap = new HashMap<String, Object>();
		// The empty list is replaced in both branches, so the initial value is never returned as
		// it stands.
		List<LocalCAVO> localCAVOList = new ArrayList<LocalCAVO>();
		if ("pkcs10".equals(status)) {
			localCAVOList = localCAService.selectAllLocalCAPkcs10(dtc);
		} else {
			localCAVOList = localCAService.selectAllLocalCA(dtc);
		}

		fillResponseMap(localCAVOList, dtc, respMap);

		return respMap;
	}

	@Override
	public String retrieveDetail(Integer targetID, ModelMap modelMap) {
		return null;
	}

	@AdminPassport({ "super_admin", "system_admin" })
	@RequestMapping(value = "/certificate/binding", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> selectSealCertificateForMapping() {
		// The reply reports success as "ret" 0 with the list under "ssc". A CAServiceException
		// gives "ret" -1 with "error" holding the message, so callers must check "ret" before
		// reading "ssc".
		Map<String, Object> respMap = new HashMap<String, Object>();
		try {
			List<LocalCAVO> lcvs = localCAService.selectAllLocalCAForBinding();
			respMap.put("ret", 0);
			respMap.put("ssc", lcvs);
		} catch (CAServiceException e) {
			respMap.put("ret", -1);
			respMap.put("error", e.getMessage());
		}
		return respMap;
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
	@RequestMapping(value = "/add", method = RequestMethod.GET)
	public String create(ModelMap modelMap) {
		return "backend/ca/local/add";
	}

	@AdminPassport({ "super_admin", "system_admin" })
	@RequestMapping(value = "/pkcs10/add", method = RequestMethod.GET)
	public String createPkcs10(ModelMap modelMap) {
		return "backend/ca/local/pkcs10";
	}

	@AdminPassport({ "super_admin", "system_admin" })
	@RequestMapping(value = "/pkcs10/add", method = RequestMethod.POST)
	public String doCreatePkcs10(PKCS10Form pkcs10Form, ModelMap modelMap, RedirectAttributes redirectAttributes) {
		// Only OperatorCreationException is caught. In that case the redirect to the request list
		// still happens, with the failure as the prompt; other exceptions escape.
		try {
			pkcs10Form.setCreateBy(this.getAdminID());
			pkcs10Form.setRemoteAddress(this.getRemoteAddress());
			localCAService.createPkcs10(pkcs10Form);
		} catch (OperatorCreationException e) {
			e.printStackTrace();
			redirectAttributes.addFlashAttribute("messenger", new Prompt(0, "生成证书请求失败！原因：" + e.getMessage()));
		}
		// The redirect happens in both outcomes. On success no flash prompt is added, so the list
		// page shows no message.
		return this.redirectTo("/backend/ca/local/certificate/all/pkcs10");
	}
	
	@AdminPassport({ "super_admin", "system_admin" })
	@RequestMapping(value = "/pkcs10/download/{pid}/direct")
	public ResponseEntity<byte[]> downloadPkcs10(
			@PathVariable("pid") Integer pid) {

		// The ActionForm serves only as a BaseForm that carries the request ID, the admin ID and
		// the remote address to the service.
		BaseForm bf = new ActionForm();
		bf.setID(pid);
		bf.setCreateBy(this.getAdminID());
		bf.setRemoteAddress(this.getRemoteAddress());

		// The body starts empty, so a failed lookup sends a zero-length body.
		byte[] pkcs10Binary = {};
		HttpStatus statusCode = null;

		try {
			String pkcs10 = localCAService.downloadPkcs10(bf);
			// The string returned by the service is reformatted as PEM text before being turned
			// into bytes. getBytes() uses the platform default charset.
			pkcs10 = StringFormatHelper.toPEMString(pkcs10, 0);
			pkcs10Binary = pkcs10.getBytes();
			statusCode = HttpStatus.OK;
		} catch (Exception e) {
			statusCode = HttpStatus.NOT_FOUND;
		}
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_OCTET_STREAM);
		// Spring writes this as a form-data Content-Disposition with name "attachment" and
		// filename "pkcs10.csr".
		headers.setContentDispositionFormData("attachment", "pkcs10.csr");
		return new ResponseEntity<byte[]>(pkcs10Binary, headers, statusCode);
	}

	@AdminPassport({ "super_admin", "system_admin" })
	@RequestMapping(value = "/certificate/import", method = RequestMethod.GET)
	public String importCertificate() {
		return "backend/ca/local/import";
	}

	@AdminPassport({ "super_admin", "system_admin" })
	@RequestMapping(value = "/certificate/import", method = RequestMethod.POST)
	public String importCertificate(CAForm caForm,
			RedirectAttributes redirectAttributes) {
		caForm.setCreateBy(this.getAdminID());
		caForm.setRemoteAddress(this.getRemoteAddress());
		Prompt prompt = null;
		try {
			localCAService.importLocalCACertificate(caForm);
			prompt = new Prompt(1, "导入证书成功！");
		} catch (Exception e) {
			prompt = new Prompt(0, "导入证书失败！"
					+ e.getMessage());
		}
		redirectAttributes.addFlashAttribute("messenger", prompt);
		return this.redirectTo("/backend/ca/local/certificate/all/cert");
	}
}
