<#ftl output_format="HTML">
<#import "/common/layout.ftl" as l>
<@l.page "添加证书模板" "backend">
<form method="post" action="${c}/backend/ca/template/add">
<label>名称 <input name="name" required></label>
<label>描述 <input name="description" size="50"></label>
<label>密钥算法 <select name="keyAlgo"><option>SM2</option><option>RSA</option><option>ECC</option></select></label>
<label>签发CA <select name="caID" required><#list cas![] as x><option value="${x.ID?c}">${x.aliasName!} (${x.subject!})</option></#list></select></label>
<label>有效期（分钟） <input type="number" name="validity" min="1" value="525600" required></label>
<label><input type="checkbox" name="privateKeyExportable" value="yes"> 允许导出私钥</label>
<fieldset><legend>密钥用法</legend><#list l.ku as k,v><label style="display:inline"><input type="checkbox" name="keyUsage" value="${k}"<#if k=="128"> checked</#if>> ${v}</label> </#list></fieldset>
<#list ["subject","extension"] as g>
<fieldset><legend>${(g=="subject")?string("主题项","扩展项")}（名称 / 简称 / OID / 默认值）</legend>
<table><tbody id="${g}"><#if g=="subject"><tr><td><input name="subject_name" value="通用名称"></td><td><input name="subject_sname" value="CN" size="6"></td><td><input name="subject_oid" value="2.5.4.3"></td><td><input name="subject_value"></td><td><button type="button" onclick="del(this)">删除</button></td></tr></#if></tbody></table>
<button type="button" onclick="add('${g}')">添加一行</button></fieldset>
</#list>
<button>提交</button></form>
<script>
function add(g){var t=document.createElement('tr');t.innerHTML=['name','sname','oid','value'].map(function(n){return '<td><input name="'+g+'_'+n+'"></td>'}).join('')+'<td><button type="button" onclick="del(this)">删除</button></td>';document.getElementById(g).appendChild(t)}
function del(b){b.parentNode.parentNode.remove()}
</script>
</@l.page>
