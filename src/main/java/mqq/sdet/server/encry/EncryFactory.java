/*
 * Maps an encryption type code to an encrypter: TYPE_ENCRY_DES yields a new DES encrypter, and any
 * other code yields null.
 */
package mqq.sdet.server.encry;

import mqq.sdet.util.Constant;

public class EncryFactory {
	public static EncryInterface getEncryInterface(int type){
		switch(type){
			case Constant.TYPE_ENCRY_DES:return getDESEnDeCrypter();
		}
		return null;
	}
	
	
	private static DESEnDeCrypter getDESEnDeCrypter(){
		return new DESEnDeCrypter();
	}
}
