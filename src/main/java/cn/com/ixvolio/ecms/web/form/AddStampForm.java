/*
 * Holds the fields posted when a company stamp is added or edited, including the uploaded stamp
 * image, and checks them in validateParameters. Only the company id and the firm name are
 * required. Name, mode, stampHash and the image pass through unchecked, so any rule on them has to
 * be enforced by the code that reads this form.
 */
package cn.com.ixvolio.ecms.web.form;

import cn.com.ixvolio.ecms.exception.BadFormParameterException;

import org.springframework.util.StringUtils;
import org.springframework.web.multipart.MultipartFile;

public class AddStampForm extends BaseForm {

    private Integer          cid;
    private String           firmName;                          //公司名称
    private String           name;                              //印章名称
    private String           mode;                               //编辑模式：add表示新增某个公司印章，edit表示要编辑更新某个公司印章
    private String           stampHash;                          //印章的哈希值
    private MultipartFile    stampImage;

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getStampHash() {
        return stampHash;
    }

    public void setStampHash(String stampHash) {
        this.stampHash = stampHash;
    }

    public MultipartFile getStampImage() {
        return stampImage;
    }

    public void setStampImage(MultipartFile stampImage) {
        this.stampImage = stampImage;
    }

    public Integer getCid() {
        return cid;
    }

    public void setCid(Integer cid) {
        this.cid = cid;
    }

    public String getFirmName() {
        return firmName;
    }

    public void setFirmName(String firmName) {
        this.firmName = firmName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public AddStampForm() {
    }

    @Override
    public void validateParameters() throws BadFormParameterException {
        // The id check runs first, so a request missing both the id and the firm name gets the
        // generic illegal-operation message, not the firm-name one.
        if (cid  == null)
            throw new BadFormParameterException("非法操作！请按照页面提示操作");
        if (StringUtils.isEmpty(firmName))
            throw new BadFormParameterException("印章公司名称不能为空！");
    }
}
