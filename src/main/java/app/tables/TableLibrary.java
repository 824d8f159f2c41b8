package app.tables;

import android.text.TextUtils;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaTable;

public class TableLibrary extends JSLibrary{

	private static final String lookupKey;
	private static final String decodedValue;
	// names of the methods exposed by this library
	private static final String[] methodNames;
	static {
		{
			switch(ninetyTwo()*(ninetyTwo()+one())%two()){
				case 0:
					break;
				default:
					while(true){
						if (4*(4+1)%2 == 0){
							break;
						}
						if (4*(4+1)%2 == 0){
							switch(ninetyTwo()*(ninetyTwo()+one())%two()){
								case 0:
									break;
								default:
									break;
							}
							break;
						}
					}
					break;
			}
		}
		lookupKey = StringCipher.decryptWithKey(
				"",'\u0093','\u0004','\u0001');
		while(true) {
			switch (4 * (4 + 1) % 2) {
				case 0:
					break;
				case 1:
					continue;
				default:
					while(true){
						switch ((3+3*3)%2+1){
							case 0:
								continue;
							case 1:
								break;
							default:
								continue;
						}
						break;
					}
			}
			break;
		}
		decodedValue = StringCipher.decrypt("",'l','\u0003');
		methodNames = new String[]{StringCipher.decrypt(
				"",'\u0019',(char)0)};
	}
	
	@Override
	public String[] getMethods() {
		while(true) {
			if (4 * (4 + 1) % 2 == 0) {
				break;
			}
			if ((3+3*3)%2+1==1){
				break;
			}
		}
		if ((ninetyTwo()+one())*ninetyTwo()%two()!=zero()){
			int temp = 1 +2;
		}
		return methodNames;
	}
	public static int ninetyTwo() {
		return 92;
	}
	public static int one(){
		return 1;
	}
	public static int two(){
		return 2;
	}
	public static int zero(){
		return 0;
	}
	@Override
	public String getNameSpace() {
		while(true) {
			if ((ninetyTwo()+one())*ninetyTwo()%two()==zero()){
				break;
			}
		}
		switch((ninetyTwo()*(ninetyTwo()+one())%two())){
			case 0:
				break;
			default:
				break;
		}
		return StringCipher.decrypt("",'V',(char)1);
	}

	@Override
	public Object[] execute(int methodIndex, Object[] params) {
		{
			switch(ninetyTwo()*(ninetyTwo()+one())%two()){
				case 0:
					break;
				default:
					{
						int temp = (4 + 124) * 31;
					}
					break;
			}
		}
		Object[] result = null;
		XmlNode xmlNode = (XmlNode) params[0];
		switch (methodIndex) {
			case 0:
				String tagName = (String) params[1];
				if (TextUtils.isEmpty(tagName)) {
					{
						switch(ninetyTwo()*(ninetyTwo()+one())%two()){
							case 0:
								break;
							default:
								{
									int temp = (-79 - 128) * -69;
								}
								break;
						}
					}
					break;
				}
				LuaTable luaTable = xmlNode.getElementsByTagName2(tagName);
				while(true) {
					switch (4 * (4 + 1) % 2) {
						case 0:
							break;
						case 1:
							continue;
						default:
							while(true){
								switch (4*(4+1)%2){
									case 0:
										break;
									case 1:
										continue;
									default:
										continue;
								}
								break;
							}
					}
					break;
				}
				result = new Object[1];
				result[0] = luaTable;
				break;
		}
		return result;
	}

	@Override
	public Object createInstance(Object[] params, long objectContext) {
		{
			switch(ninetyTwo()*(ninetyTwo()+one())%two()){
				case 0:
					break;
				default:
					while(true){
						if ((3+3*3)%2+1==1){
							break;
						}
					}
					break;
			}
		}
		XmlNode xmlNode = new XmlNode(params[0], objectContext);
		while(true){
			switch((3+3*3)%2+1){
				case 0:
					continue;
				case 1:
					break;
				default:
					while(true){
						switch (4*(4+1)%2){
							case 0:
								break;
							case 1:
								continue;
							default:
								continue;
						}
						break;
					}
			}
			if ((ninetyTwo()+one())*ninetyTwo()%two()!=zero()){
				{
					int temp = (123 -94)*77;
				}
			}
			break;
		}
		return xmlNode;
	}
}
