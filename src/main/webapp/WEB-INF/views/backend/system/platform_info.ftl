<#ftl output_format="HTML">
<#import "/common/layout.ftl" as l>
<@l.page "平台设置" "backend">
<form method="post" action="${c}/backend/system/title">
<label>平台名称 <input name="title" value="${(platform.title)!}" required></label>
<button>保存</button></form>
<h3>更新授权许可</h3>
<form method="post" action="${c}/backend/system/license/update">
<label>授权许可 (Base64) <textarea name="license" required></textarea></label>
<button>上传</button></form>
</@l.page>
