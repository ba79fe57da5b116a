/*
 * Re-encrypts a file from an old key to a new one: each chunk read is decrypted with the old key
 * and at once encrypted with the new key into a .tmp sibling, which then replaces the original.
 * Only names ending in .cry or .cryt are processed; other names and directories return without
 * change. On failure the outer doSmth closes the open streams and deletes the temporary file
 * before rethrowing.
 */
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

import org.bouncycastle.crypto.engines.BlowfishEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.modes.PaddedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

public class FO_ChangeKeys extends FO {
	String oldkey;
	String newkey;
	FileConnection fc,fc2;
	InputStream is;
	OutputStream out;
	StringItem progress;
	StringItem pname;
	String name;
	String newname;
	
	FO_ChangeKeys(MIDlet midlet, String _oldkey, String _newkey) {
		super(midlet);
		oldkey=_oldkey;
		newkey=_newkey;
	}
	
	public void doSmth(String fname) throws Exception {
		name=fname;
		newname=name.concat(".tmp");
		// These fields are reset on each call, so the cleanup below acts only on what this file
		// opened.
		fc=null;fc2=null;is=null;out=null;
		try {
			doSmth();
		} catch (Exception e) {
			if (is!=null) is.close();
			if (out!=null) out.close();
			if (fc2!=null) fc2.delete();
			throw e;
		} finally {
			if (fc!=null) fc.close();
			if (fc2!=null) fc2.close();
		}
	}

	public void doSmth() throws Exception {
		// The progress items are appended on the first call and reused for later files.
		if (pname==null) {
			pname=new StringItem("",name+"\n");
			form.append(pname);
		} else pname.setText(name+"\n");
		if (progress==null) {
			progress=new StringItem(lang.get("\u0417\u0430\u0432\u0435\u0440\u0448\u0435\u043d\u043e")," -");
			form.append(progress);
		}
		
		if (!name.endsWith(".cry")&&!name.endsWith(".cryt")) return;
		
		fc=(FileConnection) Connector.open("file://"+name);
		if (fc.isDirectory()) return;
		 PaddedBlockCipher incipher, outcipher;
		 incipher = new PaddedBlockCipher(new CBCBlockCipher(new BlowfishEngine()));
		 incipher.init(false, new KeyParameter(oldkey.getBytes()));
		 outcipher = new PaddedBlockCipher(new CBCBlockCipher(new BlowfishEngine()));
		 outcipher.init(true, new KeyParameter(newkey.getBytes()));
		 int size=Integer.parseInt(new Long(fc.fileSize()).toString());
		 // An empty file is reported to the caller as a failure.
		 if (size==0) throw new ZeroSizeException();
		 
		 is=fc.openInputStream();
		 byte[] buf = new byte[96*2048];
		 byte[] fin;
		 int read,plen,outlen,len;
		 len=0;read=is.read(buf);
		 int readed=read;
		
		 fc2=(FileConnection) Connector.open("file://"+newname);
		 fc2.create();
		 out=fc2.openOutputStream();
		 
		 while (read!=-1) {
			 byte[] outb = new byte[incipher.getOutputSize(read)];
			 // The decrypting cipher can hold back the last block until doFinal, so plen may be
			 // smaller than read, and only plen bytes feed the new cipher.
			 plen = incipher.processBytes(buf, 0, read, outb, 0);
			 
			 read=is.read(buf);
			 if (read>0) readed+=read;
			 
			 byte[] outb2 = new byte[outcipher.getOutputSize(plen)];
			 outlen=outcipher.processBytes(outb,0,plen,outb2,0);
			 len+=outlen;

			 out.write(outb2,0,outlen);
			 // The long cast keeps readed*100 from overflowing; for example, 98304 of 196608 bytes
			 // shows 50%.
			 progress.setText(" "+String.valueOf((int)((long)readed*100/size))+"%");

		 }
		 
		 fin = new byte[2048];
		 out.flush();
		 // doFinal unpads the held-back final block into fin; that block passes through the new
		 // cipher, and then the new cipher's padding is written.
		 plen = incipher.doFinal(fin, 0);
		 byte[] outfin = new byte[2048];	 
		 outlen=outcipher.processBytes(fin,0,plen,outfin,0);
		 out.write(outfin,0,outlen);
		 len+=outlen;
		 
		 // fin is reused as the output buffer, since its earlier bytes were already written.
		 outlen=outcipher.doFinal(fin,0);
		 len+=outlen;
		 out.write(fin,0,outlen);
		 
		 out.close();
		 is.close();
		 
		 fc2.truncate(len);
		 
		 // The original is deleted only after the new file is complete; the .tmp file then takes
		 // the part of name after the last slash.
		 fc.delete();
		 
		 fc2.rename(name.substring(name.lastIndexOf('/')+1,name.length()));
	}
	
	public String getTitle() {
		return lang.get("\u0417\u0430\u043c\u0435\u043d\u0430 \u043a\u043b\u044e\u0447\u0430");
	}

	public String getError() {
		return lang.get("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0437\u0430\u043c\u0435\u043d\u0438\u0442\u044c")+":\n";
	}
	
	public boolean dirsFirst() {return false;}
}
