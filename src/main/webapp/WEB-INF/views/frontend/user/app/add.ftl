<#ftl output_format="HTML">
<#import "/common/layout.ftl" as l>
<@l.page "添加应用" "frontend">
<form method="post" action="${c}/user/app/add" enctype="multipart/form-data">
<label>应用名称 <input name="name" required></label>
<label>网址 <input name="url"></label>
<label>描述 <textarea name="description"></textarea></label>
<label>图标 <input type="file" name="logo" accept="image/*"></label>
<label>企业名称 <input name="enterpriseName"></label>
<label>统一社会信用代码 <input name="enterpriseUscCode"></label>
<button>提交</button></form>
</@l.page>
