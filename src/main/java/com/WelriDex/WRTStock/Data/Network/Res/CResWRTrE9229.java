/*
 * Decodes a response with a single 5-byte header field, copied into headerCode after the base
 * parse. The constructor sets the inherited hasBodyHeader flag to false.
 */
package com.WelriDex.WRTStock.Data.Network.Res;

import com.WelriDex.WRTStock.Data.Network.PacketBody;
import com.WelriDex.WRTStock.util.PacketUtil;

import java.util.List;

public class CResWRTrE9229
	extends PacketBody {

 public String headerCode;

	public CResWRTrE9229()
	{
	  super();
	  fieldSizes = new int[] {8, 2, 15, 1};
	  headerSizes = new int[] {5};

	  packetFlag = 3;
	  fillByte = 69;
	  trFlag = 4;
	  hasBodyHeader = false;
	}

  @Override
  public void parse(byte[] buf)
  {
    super.parse(buf);

    if(headerFields!=null){
      final List<String> fields = headerFields;
      final int size = fields.size();

      // headerCode stays null when the base yields no header fields.
      if(size >0){
        headerCode = PacketUtil.getItem(fields, 0);
      }
  }
 }
}
