/*
 * Manages seal server certificates and the stamp images bound to them. Listing, detail, add and
 * update follow one pattern: stamp the form with the acting admin, validate, call
 * SealServerCertificateService, flash a Prompt as "messenger" and redirect to status/all. Binding
 * a stamp takes two requests that share HTTP session state. autoGenerateStamp stores the generated
 * stamp map under "stamp_hash_" plus its stampHash. In auto mode doBindStamp finds that map again
 * through the hash sent with the form; in upload mode it Base64-encodes the uploaded file instead.
 * The binding endpoint returns certificates from selectAllForBinding as JSON with a ret code.
 */
package cn.com.ixvolio.ecms.controller.backend;

import cn.com.ixvolio.ecms.controller.BaseController;
import cn.com.ixvolio.ecms.controller.Prompt;
import cn.com.ixvolio.ecms.controller.common.CRUDController;
import cn.com.ixvolio.ecms.exception.BadFormParameterException;
import cn.com.ixvolio.ecms.exception.CAServiceException;
import cn.com.ixvolio.ecms.exception.InvalidOperationException;
import cn.com.ixvolio.ecms.exception.SealServiceException;
import cn.com.ixvolio.ecms.service.SealServerCertificateService;
import cn.com.ixvolio.ecms.web.datatable.DataTableCriterias;
import cn.com.ixvolio.ecms.web.form.ActionForm;
import cn.com.ixvolio.ecms.web.form.AddStampForm;
import cn.com.ixvolio.ecms.web.form.SealServerCertificateForm;
import cn.com.ixvolio.ecms.web.vo.seal.SealServerCertificateVO;
import cn.com.ixvolio.lssf.auth.AdminPassport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.codec.binary.Base64;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@Controller
@RequestMapping("/backend/seal/certificate")
public class SealServerCertificateController extends BaseController implements CRUDController {

    /**
     * Spring injects a request-scoped proxy for an autowired HttpServletRequest, so each call to
     * update reads the current request even though the controller is shared.
     */
    @Autowired
    HttpServletRequest httpServletRequest;

    @Autowired
    private SealServerCertificateService sscService;

    /**
     * 签章服务端证书首页
     */
    @Override
    @AdminPassport({"super_admin","system_admin"})
    @RequestMapping(value = "/status/{status}", method = RequestMethod.GET)
    public String retrieveAll(@PathVariable("status") String status, ModelMap modelMap) {	        
        // The status path value is not used; the page only needs its view name.
        return "backend/seal/certificate/all";

    }

    /**
     * 签章服务端证书(绑定)
     */
    @AdminPassport({"super_admin", "system_admin"})
    @RequestMapping(value = "/binding", method = RequestMethod.POST)
    public @ResponseBody Map<String, Object> selectSealCertificateForMapping() {
        // The client reads ret instead of the HTTP status. On success ret is 0 and the
        // certificates are under ssc. When the CA service throws, ret is -1 and the message is
        // under error.
        Map<String, Object> respMap = new HashMap<String, Object>();
        try {
            // 返回数据
            List<SealServerCertificateVO>  ssc = sscService.selectAllForBinding();
            respMap.put("ret", 0);
            respMap.put("ssc", ssc);
        } catch (CAServiceException e) {
            // 发生异常
            respMap.put("ret", -1);
            respMap.put("error", e.getMessage());
        }
        return respMap;
    }

	/**
	 * 签章服务端证书首页数据
	 */
	@Override
	@AdminPassport({"super_admin","system_admin"})
	@RequestMapping(value = "/status/{status}", method = RequestMethod.POST)
	public @ResponseBody Map<String, Object> doRetrieveAll(@PathVariable("status") String status, @ModelAttribute DataTableCriterias dtc) {
		Map<String, Object> respMap = new HashMap<String, Object>();
		// The service applies the paging and filtering in dtc, and fillResponseMap turns the list
		// into the table response.
		List<SealServerCertificateVO>  sscVOs = sscService.selectAllSealServerCertificate(dtc);
		fillResponseMap(sscVOs, dtc, respMap);
		return respMap;
	}

    /**
     * 签章服务端证书详情
     */
    @Override
    @AdminPassport({"super_admin","system_admin"})
    @RequestMapping(value = "/{id}/detail", method = RequestMethod.GET)
    public String retrieveDetail(@PathVariable("id") Integer targetID, ModelMap modelMap) {
        // 获取详情
    	SealServerCertificateVO ca = sscService.selectSealServerCertificate(targetID);
        modelMap.put("ca", ca);
        return "/backend/seal/certificate/detail";
    }

    /**
     * Required by CRUDController; it has no request mapping here and returns null.
     */
    @Override
    public String executeAction(@PathVariable("id") Integer targetID, ActionForm af, RedirectAttributes redirectAttributes) {
        return null;
    }

    /**
     * 删除签章服务端证书
     */
    @Override
    @RequestMapping(value = "/{id}/delete", method = RequestMethod.GET)
    public String delete(@PathVariable("id") Integer targetID, RedirectAttributes redirectAttributes) {
        return null;
    }

    /**
     * 更新签章服务端证书
     */
    @Override
    @AdminPassport({"super_admin","system_admin"})
    @RequestMapping(value = "/{id}/update", method = RequestMethod.POST)
    public String update(@PathVariable("id") Integer targetID, RedirectAttributes redirectAttributes) {
        // update's signature is fixed by CRUDController and has no form parameter, so the form is
        // built from the injected request.
        SealServerCertificateForm serverCertificateForm = getRequestForm(SealServerCertificateForm.class,httpServletRequest);
        // The path ID replaces any id bound from the request parameters.
        serverCertificateForm.setID(targetID);
        serverCertificateForm.setCreateBy(getAdminID());
        Prompt prompt = null;
        // Validation runs inside the try block, so a BadFormParameterException becomes a "submit
        // failed" prompt instead of an error page, and updateCA is then never called.
        try {
        	//参数校验
        	serverCertificateForm.validateParameters();
        	sscService.updateCA(serverCertificateForm);
            prompt = new Prompt("更新签章服务端证书成功！");
        } catch (CAServiceException e) {
            // A CA service failure and a validation failure give different message prefixes, but
            // both redirect to the list.
            prompt = new Prompt(0,"更新签章服务端证书失败！原因：" + e.getMessage());
        } catch(BadFormParameterException e){
    		prompt = new Prompt(0, "提交失败：" + e.getMessage());
    	}
        redirectAttributes.addFlashAttribute("messenger", prompt);
        return redirectTo("/backend/seal/certificate/status/all");
    }

    /**
     * 添加签章服务端证书跳转
     */
    @Override
    @AdminPassport({"super_admin","system_admin"})
    @RequestMapping(value = "/add", method = RequestMethod.GET)
    public String create(ModelMap modelMap) {
        return "backend/seal/certificate/add";
    }

    /**
     * 添加签章服务端证书
     */
    @AdminPassport({"super_admin", "system_admin"})
    @RequestMapping(value = "/add", method = RequestMethod.POST)
    public String doCreate(SealServerCertificateForm serverCertificateForm,HttpServletRequest request, RedirectAttributes redirectAttributes) {
        // The client address and the acting admin are set before validation, so both are already
        // on the form when validateParameters runs.
        serverCertificateForm.setRemoteAddress(getRemoteAddress());
        serverCertificateForm.setCreateBy(getAdminID());
        Prompt prompt = null;
        try {
        	//参数校验
            serverCertificateForm.validateParameters();
            // 调用service
            sscService.addNewSealServerCertificate(serverCertificateForm);
            prompt = new Prompt("添加签章服务端证书成功");
        } catch (CAServiceException e) {
            prompt = new Prompt(0,"添加签章服务端证书失败！原因：" + e.getMessage());
        } catch(BadFormParameterException e){
    		prompt = new Prompt(0, "提交失败：" + e.getMessage());
    	}
        redirectAttributes.addFlashAttribute("messenger", prompt);
        // The list is reached through status all after both success and failure, with the outcome
        // carried only by the flash prompt.
        return redirectTo("/backend/seal/certificate/status/all");
    }

    /**
     * 签章服务端证书(查看印章)首页
     */
    @AdminPassport({"super_admin","system_admin"})
    @RequestMapping(value = "/{id}/stamp/detail", method = RequestMethod.GET)
    public String viewStampDetail(@PathVariable("id") Integer targetID, ModelMap modelMap) {
    	 // A SealServiceException renders the same stamp_detail view. In that case the model has a
    	 // prompt and no ssc, and there is no redirect.
    	 Prompt prompt = null;
    	 try {
    		 SealServerCertificateVO ssc = sscService.selectStampDetail(targetID);
             modelMap.put("ssc", ssc);
		} catch (SealServiceException e) {
			prompt = new Prompt(e.getMessage());
			modelMap.put("prompt", prompt);
		}
        return "backend/seal/certificate/stamp_detail";
    }

    /**
     * 签章服务端证书(绑定印章)跳转
     */
    @AdminPassport({"super_admin","system_admin"})
    @RequestMapping(value = "/{id}/stamp/bind", method = RequestMethod.GET)
    public String bindStamp(@PathVariable("id") Integer targetID, ModelMap modelMap) {
        Prompt prompt= null;
        try {
        	// An InvalidOperationException is shown on the bind page itself through the prompt
        	// model attribute, and ssc is then missing from the model.
        	SealServerCertificateVO ssc = sscService.selectSealServerCertificateForBindingStamp(targetID);
            modelMap.put("ssc", ssc);
        } catch (InvalidOperationException e) {
            e.printStackTrace();
            prompt = new Prompt(e.getMessage());
            modelMap.put("prompt", prompt);
        }
        return "backend/seal/certificate/bind_stamp";
    }

    /**
     * 签章服务端证书(绑定印章)
     */
    @AdminPassport({"super_admin","system_admin"})
    @RequestMapping(value = "/{id}/stamp/bind", method = RequestMethod.POST)
    public String doBindStamp(@PathVariable("id") Integer targetID, AddStampForm asf,HttpServletRequest request, RedirectAttributes redirectAttributes) {
         
    	// Whichever mode runs, this ends up holding the stamp image as Base64 text for bindStamp.
    	String b64Stamp = null;
        asf.setID(targetID);
        asf.setCreateBy(getAdminID());
        asf.setRemoteAddress(getRemoteAddress());
        Prompt prompt = null;
        try {
            //验证参数
            if ("auto".equals(asf.getMode())) {
                // 自动生成，读取Session中的签章图片
                String hash = asf.getStampHash();

                // Auto mode needs the stampHash that autoGenerateStamp returned. A null or empty
                // hash means no image was generated first.
                if (StringUtils.isEmpty(hash)) {
                    throw new BadFormParameterException("请先自动生成印章图片！");
                }
                // The key is built the same way autoGenerateStamp builds it when it stores the
                // map. If nothing is stored under it, for example because the request comes from a
                // different session, the code reports a timeout.
                Map<String, Object> stampMap = (Map<String, Object>) request.getSession().getAttribute("stamp_hash_" + hash);
                if (null == stampMap) {
                    throw new BadFormParameterException("操作超时，请重新操作！");
                }
                // The generated map already holds the image as a string under stamp, so no
                // encoding is done in this branch.
                b64Stamp = (String) stampMap.get("stamp");
            } else {
                // 上传签章图片
                if (null == asf.getStampImage() || asf.getStampImage().getBytes().length == 0) {
                    // Every mode other than auto is treated as an upload, and a missing or
                    // zero-byte file is rejected.
                    throw new BadFormParameterException("未上传签章图片！");
                }
                byte[] stampBinary = asf.getStampImage().getBytes();
                // The raw bytes are encoded as Base64 text; for example, 3 bytes become 4
                // characters and 4 bytes become 8 with padding.
                b64Stamp = Base64.encodeBase64String(stampBinary);
            }

            // 绑定印章图片
            sscService.bindStamp(asf, b64Stamp);

            prompt = new Prompt("绑定印章图片成功！");
        } catch (Exception e) {
            // Catching Exception puts the parameter checks, reading the upload and bindStamp
            // failures into one failure prompt with the exception's message.
            prompt = new Prompt(0, "绑定印章图片失败！原因：" + e.getMessage());
        }
        redirectAttributes.addFlashAttribute("messenger", prompt);
        return redirectTo("/backend/seal/certificate/status/all");
    }

    /**
     * 签章服务端证书（生成印章）
     */
    @AdminPassport({"super_admin","system_admin"})
    @RequestMapping(value = "/stamp/generate", method = RequestMethod.POST)
    @ResponseBody
    public Map<String, Object> autoGenerateStamp(AddStampForm asf,HttpServletRequest request) {
        // The map starts empty so the catch branch still has a map to return if the service never
        // supplies one.
        Map<String, Object> stampMap = new HashMap<String, Object>();
        try {
            // 检查asf参数
            asf.validateParameters();

            // 生成印章图片
            stampMap = sscService.autoGenerateStamp(asf);

            // 缓存印章图片
            request.getSession().setAttribute("stamp_hash_" + stampMap.get("stampHash") , stampMap);

            // 返回结果
            stampMap.put("ret", 1);
        } catch (Exception e) {
            stampMap.put("ret", 1);
            // error carries the exception message back in the JSON body.
            stampMap.put("error", e.getMessage());
        }
        // On success the client receives the service's map, including stampHash. The client must
        // send that hash back as the form's stampHash so doBindStamp can find the cached image in
        // the session.
        return stampMap;
    }
}
