<#ftl output_format="HTML">
<#import "/common/layout.ftl" as l>
<@l.page "绑定印章" "backend">
<#if ssc??>
<table><@l.r "证书", ssc.aliasName!""/><@l.r "主题", ssc.subject!""/></table>
<form method="post" action="${c}/backend/seal/certificate/${ssc.ID?c}/stamp/bind" enctype="multipart/form-data">
<input type="hidden" name="cid" value="${ssc.ID?c}"><input type="hidden" name="stampHash" id="hash">
<label><input type="radio" name="mode" value="auto" checked> 自动生成印章</label>
<fieldset><label>公司名称 <input name="firmName" id="firm"></label><label>印章名称 <input name="name" id="nm"></label>
<button type="button" onclick="gen()">生成印章</button> <span id="ge"></span><br><img id="img" alt="" style="max-width:300px"></fieldset>
<label><input type="radio" name="mode" value="upload"> 上传印章图片</label>
<fieldset><input type="file" name="stampImage" accept="image/*"></fieldset>
<button>绑定</button></form>
<script>function gen(){var x=new XMLHttpRequest();x.open('POST','${c}/backend/seal/certificate/stamp/generate');x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');
x.onload=function(){var j=JSON.parse(x.responseText);document.getElementById('ge').textContent=j.error||'';if(!j.error){document.getElementById('hash').value=j.stampHash;document.getElementById('img').src='data:image/png;base64,'+j.stamp}};
x.send('cid=${ssc.ID?c}&firmName='+encodeURIComponent(document.getElementById('firm').value)+'&name='+encodeURIComponent(document.getElementById('nm').value))}</script>
</#if>
<p><a href="${c}/backend/seal/certificate/status/all">返回列表</a></p>
</@l.page>
