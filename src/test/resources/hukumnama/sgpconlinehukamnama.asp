<html>
<head><title>Hukamnama Sahib</title></head>
<body>
<table width="100%"><tr><td><font face="Georgia, Times New Roman, Times, serif">Sunday, 14 December 2025, Ang: 622</font></td></tr></table>
<table width="100%">
<tr><td><font face="Gurbani Akhar">soriT mhlw 5 ]</font></td></tr>
<tr><td><font face="Gurbani Akhar">guru pUrw ByitE vfBwgI mnih BieAw prgwsw ]</font></td></tr>
</table>
<table width="100%"><tr><td>AMg: 622</td></tr></table>
<table width="100%"><tr><td>soriT pMjvIN pwqSwhI ]</td></tr></table>
<table width="100%"><tr><td>Sorat'h, Fifth Mehl: By great good fortune, I have met the Perfect Guru, and my mind has been enlightened.</td></tr></table>
<table width="100%"><tr><td>Page: 622</td></tr></table>
</body>
</html>
