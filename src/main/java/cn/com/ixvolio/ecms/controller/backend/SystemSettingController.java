/*
 * Handles backend system settings: the platform info page and its name update, replacing the
 * license, and the seal parameters. Each GET handler loads current values from
 * SystemSettingService into the model. Each POST handler puts the acting admin's ID and the client
 * address on a form, calls the service, flashes a Prompt as "messenger" and redirects. The
 * platform and seal parameter updates return to their own GET pages, while the license update goes
 * to the admin welcome page.
 */
package cn.com.ixvolio.ecms.controller.backend;

import cn.com.ixvolio.ecms.controller.BaseController;
import cn.com.ixvolio.ecms.controller.Prompt;
import cn.com.ixvolio.ecms.exception.BadFormParameterException;
import cn.com.ixvolio.ecms.exception.LicenseException;
import cn.com.ixvolio.ecms.mybatis.model.PlatformInfoModel;
import cn.com.ixvolio.ecms.service.SystemSettingService;
import cn.com.ixvolio.ecms.web.form.ActionForm;
import cn.com.ixvolio.ecms.web.form.PlatformInfoForm;
import cn.com.ixvolio.ecms.web.form.SealParametersForm;
import cn.com.ixvolio.ecms.web.vo.SealParametersVO;
import cn.com.ixvolio.lssf.auth.AdminPassport;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@Controller
@RequestMapping("/backend/system")
public class SystemSettingController extends BaseController  {
    
	 /**
	  * The null initializer runs first, and Spring's field injection then replaces it with the
	  * service bean after construction.
	  */
	 @Autowired
	 private SystemSettingService systemSettingService = null;

    /**
     * 配置平台画面
     */
    @AdminPassport({"super_admin","system_admin"})
    @RequestMapping(value = "/title", method = RequestMethod.GET)
    public String configTitle( ModelMap modelMap) {
        // 获取配置平台信息
    	PlatformInfoModel pm = systemSettingService.selectPlatformInfo();
        modelMap.put("platform", pm);
        return "/backend/system/platform_info";
    }

    /**
     * 设置平台名称
     */
    @AdminPassport({"super_admin","system_admin"})
    @RequestMapping(value = "/title", method = RequestMethod.POST)
    public String doConfigTitle(PlatformInfoForm pif, RedirectAttributes redirectAttributes) {
    	//参数初始化
    	pif.setCreateBy(getAdminID());
    	// Both stamps happen before validation, so validateParameters can see them.
    	pif.setRemoteAddress(getRemoteAddress());
        Prompt prompt = null;
        try {
        	//参数校验
        	pif.validateParameters();
            // updatePlatformInfo runs only after validation passes. A BadFormParameterException
            // skips it, and its message alone becomes the prompt.
            systemSettingService.updatePlatformInfo(pif);
            prompt = new Prompt("设置平台名称成功");
        } catch (BadFormParameterException e) {
        	prompt = new Prompt(0, e.getMessage());
		}
        redirectAttributes.addFlashAttribute("messenger", prompt);
        return redirectTo("/backend/system/title");
    }

    /**
     * 更新授权许可
     */
    @AdminPassport({"super_admin","system_admin"})
    @RequestMapping(value = "/license/update", method = RequestMethod.POST)
    public String updateLicense(@RequestParam("license") String b64License, RedirectAttributes redirectAttributes) {
        // The license arrives as a single request parameter, so a plain ActionForm is built only
        // to carry createBy and the remote address to the service.
        ActionForm af = new ActionForm();
        af.setCreateBy(getAdminID());
        af.setRemoteAddress(getRemoteAddress());
        Prompt prompt = null;
        try {
            // The license text is passed as it arrives. A LicenseException becomes the failure
            // prompt, and any other exception leaves the handler.
            systemSettingService.updateLicense(b64License, af);
            prompt = new Prompt("授权许可更新成功");
        } catch (LicenseException e) {
            prompt = new Prompt(1, "授权许可更新失败！原因："+ e.getMessage());
        }
        redirectAttributes.addFlashAttribute("messenger", prompt);
        return redirectTo("/backend/admin/welcome");
    }

    /***************************************/
    // 签章参数设置
    /***************************************/
    @AdminPassport({"super_admin","system_admin"})
    @RequestMapping(value = "/seal/parameters", method = RequestMethod.GET)
    public String setupSealParameters(ModelMap modelMap) {
        // 获取签章参数
    	SealParametersVO spf = systemSettingService.selectSealParameters();
        // The current parameters are exposed to the view as spf.
        modelMap.put("spf", spf);
        return "/backend/system/seal_parameters";
    }
    
    /**
     * 保存签章参数
     */
    @AdminPassport({"super_admin","system_admin"})
    @RequestMapping(value = "/seal/parameters", method = RequestMethod.POST)
    public String updateSealParameters(SealParametersForm sealParametersForm,RedirectAttributes redirectAttributes){
    	Prompt prompt = null;
    	try{
    		// 校验参数
        	sealParametersForm.validateParameters();
        	// Here validation runs before createBy and the remote address are set, so
        	// validateParameters cannot rely on either value.
        	sealParametersForm.setCreateBy(getAdminID());
        	sealParametersForm.setRemoteAddress(getRemoteAddress());

    		// 业务调用
            systemSettingService.updateSealParameters(sealParametersForm);
    		prompt = new Prompt("签章参数更新成功");
    	}catch(BadFormParameterException e){
    		prompt = new Prompt(1, "签章参数更新失败！原因："+ e.getMessage());
    	}
        redirectAttributes.addFlashAttribute("messenger", prompt);
        // The redirect returns to the seal parameters page after success or failure, and the
        // flashed prompt tells the two apart.
        return redirectTo("/backend/system/seal/parameters");
    }
}
