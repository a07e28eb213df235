/*
 * Decodes a header-only response: after the base parse, the two header fields, 6 and 12 bytes
 * wide, are copied into headerCode and headerName. No rows are parsed.
 */
package com.WelriDex.WRTStock.Data.Network.Res;

import com.WelriDex.WRTStock.Data.Network.PacketBody;
import com.WelriDex.WRTStock.util.PacketUtil;

import java.util.List;

public class CResWRTrE3813
	extends PacketBody {


	public  String headerCode = null;
	public  String headerName = null;

	public CResWRTrE3813()
	{
	  super();
	  fieldSizes = new int[] {11, 1,300, 6,1,8,1};
	  headerSizes = new int[] {6, 12};
	  packetFlag = 3;
	  fillByte = 69;
	  trFlag = 4;
	}

	@Override
	public void parse(byte[] buf)
  {
    super.parse(buf);

    if(headerFields!=null){
    	final List<String> fields = headerFields;
    	final int size = fields.size();

    	// Both fields stay null when the base yields no header fields.
    	if(size>0){
        headerCode = PacketUtil.getItem(fields, 0);
        headerName = PacketUtil.getItem(fields, 1);
       }
    }
  }
}
