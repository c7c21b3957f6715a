<html>
<head><title>Meetings</title><link rel="stylesheet" type="text/css" href="styles.css"></head>
<body><h1>Meetings</h1></body>
</html>
