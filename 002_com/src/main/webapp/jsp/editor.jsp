<html>
<head><title>Editor</title></head>
<body>
<p><a href="${editorURL}">${editorURL}</a></p>
<iframe src="${editorURL}" width="100%" height="600"></iframe>
</body>
</html>
