<?xml version="1.0" encoding="UTF-8"?>
<hukamnama>
  <mukhwak>
    <waak>ਸੋਰਠਿ ਮਹਲਾ ੫ ॥</waak>
    <arth>ਸੋਰਠਿ ਪੰਜਵੀਂ ਪਾਤਿਸ਼ਾਹੀ।</arth>
    <meaning>Sorat'h, Fifth Mehl:</meaning>
    <date>14-12-2025</date>
  </mukhwak>
</hukamnama>
