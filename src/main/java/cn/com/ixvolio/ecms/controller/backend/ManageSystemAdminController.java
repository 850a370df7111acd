/*
 * Serves the pages for managing system administrator accounts under /backend/admin/member/system:
 * listing, detail, creation, update and deletion. Each write handler stamps its form with the
 * acting admin's ID from BaseController, passes it to AdminService, stores a Prompt as the
 * "messenger" flash attribute and redirects, so the result message survives into the next GET
 * page. Listing takes two requests. The GET renders the shared member page with module set to
 * system. The POST returns table data that fillResponseMap builds from the service list and the
 * bound DataTableCriterias.
 */
package cn.com.ixvolio.ecms.controller.backend;

import cn.com.ixvolio.ecms.controller.BaseController;
import cn.com.ixvolio.ecms.controller.Prompt;
import cn.com.ixvolio.ecms.controller.common.CRUDController;
import cn.com.ixvolio.ecms.exception.AccountAlreadyExistException;
import cn.com.ixvolio.ecms.exception.BadFormParameterException;
import cn.com.ixvolio.ecms.service.AdminService;
import cn.com.ixvolio.ecms.web.datatable.DataTableCriterias;
import cn.com.ixvolio.ecms.web.form.ActionForm;
import cn.com.ixvolio.ecms.web.form.AddAdminForm;
import cn.com.ixvolio.ecms.web.vo.UserVO;
import cn.com.ixvolio.lssf.auth.AdminPassport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@Controller
@RequestMapping("/backend/admin/member")
public class ManageSystemAdminController extends BaseController implements CRUDController {
	
    /**
     * Used only by doAddSystemAdmin, to log a duplicate-account failure at debug level.
     */
    private Logger logger = Logger.getLogger(ManageSystemAdminController.class);

    @Autowired
    private AdminService adminService;

    /**
     * 更新系统管理员
     */
    @AdminPassport("super_admin")
    @RequestMapping(value = "/system/{aid}/update", method = RequestMethod.POST)
    public String updateSystemAdmin(@PathVariable("aid") Integer adminID, AddAdminForm addAdminForm, RedirectAttributes redirectAttributes) {
        // The ID from the path replaces any ID bound from the request, so the update always
        // targets the admin named in the URL.
        addAdminForm.setID(adminID);
        addAdminForm.setRemoteAddress(getRemoteAddress());
        // createBy is set to the ID of the admin making this request, on every update.
        addAdminForm.setCreateBy(getAdminID());
        Prompt prompt = null;
        try {
            // Only BadFormParameterException is caught, so any other exception from
            // updateSystemAdmin leaves this handler.
            UserVO uv = adminService.updateSystemAdmin(addAdminForm);
            prompt = new Prompt("更新系统管理员【" + uv.getAccount() + "】成功");
        } catch (BadFormParameterException e) {
            // 参数错误
            e.printStackTrace();
            prompt = new Prompt(0,"更新系统管理员失败！原因：" + e.getMessage());
        }
        // A flash attribute outlives exactly one redirect, so the detail page can show this
        // message once.
        redirectAttributes.addFlashAttribute("messenger", prompt);
        // The redirect goes back to the same admin's detail page whether the update succeeded or
        // failed.
        return redirectTo("/backend/admin/member/system/" + adminID + "/detail");
    }

    /**
     * 系统管理员首页
     */
    @Override
    @AdminPassport("super_admin")
    @RequestMapping(value = "/system/{status}", method = RequestMethod.GET)
    public String retrieveAll(@PathVariable("status") String status, ModelMap modelMap) {
        // The status path value is not used here; the view only receives module = system.
        modelMap.put("module", "system");
        return "backend/admin/member/all";
    }

    /**
     * 系统管理员首页数据
     */
    @Override
    @AdminPassport("super_admin")
    @RequestMapping(value = "/system/{status}", method = RequestMethod.POST)
    public @ResponseBody Map<String, Object> doRetrieveAll(@PathVariable("status") String status, @ModelAttribute DataTableCriterias dtc) {
        Map<String, Object> respMap = new HashMap<String, Object>();
        // DataTableCriterias carries the table request, and fillResponseMap writes the returned
        // list into respMap along with values taken from dtc.
        List<UserVO> userVOList = adminService.showSystemAdmins(dtc);
        fillResponseMap(userVOList, dtc, respMap);
        return respMap;
    }

    /**
     * 系统管理员详情
     */
    @Override
    @AdminPassport("super_admin")
    @RequestMapping(value = "/system/{aid}/detail", method = RequestMethod.GET)
    public String retrieveDetail(@PathVariable("aid") Integer adminID, ModelMap modelMap) {
        // The result goes into the model as admin without a null check.
        UserVO admin = adminService.selectSystemAdmin(adminID);
        modelMap.put("admin", admin);
        return "backend/admin/member/system_admin_detail";
    }

    /**
     * Required by CRUDController, but it has no request mapping in this class and returns null.
     */
    @Override
    public String executeAction(@PathVariable("id") Integer targetID, ActionForm af, RedirectAttributes redirectAttributes) {
        return null;
    }

    /**
     * 删除管理员
     */
    @Override
    @AdminPassport("super_admin")
    @RequestMapping(value = "/system/{aid}/delete", method = RequestMethod.POST)
    public String delete(@PathVariable("aid") Integer adminID, RedirectAttributes redirectAttributes) {
        ActionForm af = new ActionForm();
        af.setID(adminID);
        af.setRemoteAddress(getRemoteAddress());
        af.setCreateBy(getAdminID());
        // deleteAdmin signals failure by returning null, not by throwing, and that null selects
        // the failure prompt below.
        UserVO admin = adminService.deleteAdmin(af);
        Prompt prompt;
        if (admin != null) {
            prompt = new Prompt("删除管理员账号【" + admin.getAccount() + "】成功");
        } else {
            prompt = new Prompt(0, "删除管理员失败");
        }
        redirectAttributes.addFlashAttribute("messenger", prompt);
        // The list page is reached through the status value all, whatever the outcome of the
        // delete.
        return redirectTo("/backend/admin/member/system/all");
    }

    @Override
    public String update(@PathVariable("id") Integer targetID, RedirectAttributes redirectAttributes) {
        return null;
    }

    /**
     * 添加系统管理员
     */
    @Override
    @AdminPassport("super_admin")
    @RequestMapping(value = "/system/add", method = RequestMethod.GET)
    public String create(ModelMap modelMap) {
        return "backend/admin/member/add";
    }

    /**
     * 添加系统管理员
     */
    @AdminPassport("super_admin")
    @RequestMapping(value = "/system/add", method = RequestMethod.POST)
    public String doAddSystemAdmin(AddAdminForm addAdminForm, RedirectAttributes redirectAttributes) {
        // Only createBy is stamped on this form before registerAdmin runs.
        addAdminForm.setCreateBy(getAdminID());
        Prompt prompt;
        try {
            // A taken account name comes back as AccountAlreadyExistException, and its message
            // becomes the prompt text.
            adminService.registerAdmin(addAdminForm);
            prompt = new Prompt("添加管理员成功！");
        } catch (AccountAlreadyExistException e) {
            logger.debug("添加管理员失败", e);
            prompt = new Prompt(0, e.getMessage());
        }
        redirectAttributes.addFlashAttribute("messenger", prompt);
        return redirectTo("/backend/admin/member/system/all");
    }

}
