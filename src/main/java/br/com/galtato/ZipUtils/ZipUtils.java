/*
 * Extracts a ZIP archive into a folder, and builds a ZIP archive from a list of file and folder
 * paths, reporting the result as a boolean. Extraction first checks that the file exists and
 * starts with the ZIP local file header signature. It then writes each entry under the
 * destination, skipping entries whose resolved path leaves it. Compression walks each listed item,
 * recursing into folders, and keeps the entry path prefix in the static curDir. zipFiles resets
 * curDir for each item, listFiles grows and shrinks it around each subfolder, and addToZip reads
 * it.
 */
package br.com.galtato.ZipUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Collection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
	/**
	 * Current entry path prefix, ending in "/" when not empty, shared by listFiles and addToZip
	 * during one zipFiles call.
	 */
	private static String curDir = ""; 
	private final static int BUFFER = 2048;
    /**
     * 
     * @param zip endereço fisico do arquivo zip para descompactar
     * @param dest endereço fisico para descompactar o arquivo 
     * @return true quando foi descompactado corretamente
     */
    public static boolean unzipFiles(String zip,String dest){
    	
    	try{
    		System.out.println("ZipUtils.unzipFiles");
    		System.out.println("Origem:"+ zip);
    		System.out.println("destino:"+ dest);
    		File f = new File(zip);
    		if(!f.exists()){
    			System.out.println("Arquivo não existe");
    			return false;
    		}
    		RandomAccessFile raf = new RandomAccessFile(f,"r");
    		// Reads the first four bytes big-endian; a file shorter than four bytes throws, and
    		// the catch below turns that into false.
    		long n = raf.readInt();
    		raf.close();
    		if (n != 0x504b0304){
    			System.out.println("Não é um arquivo zip");
    			return false;
    		}
    		ZipFile z = new ZipFile(f);   		
    		Enumeration<? extends ZipEntry> en = z.entries();
    		
    		if  (z.size()== 0){
    			System.out.println("Arquivo zip vazio ou com erro");
    			return false;    		
    		}
    		
    		// Canonical form with a trailing separator, so "/out" becomes "/out/" and an entry
    		// resolving to "/out2/x" fails the prefix test below.
    		String destPath = new File(dest).getCanonicalPath() + File.separator;
    		while(en.hasMoreElements()){
    			ZipEntry e = en.nextElement();
    			String fName = dest + File.separator + e.getName();
    			System.out.println("Descompactando:"+fName);
    			File t = new File(fName);
    			// ignora entradas que sairiam da pasta de destino
    			if (!t.getCanonicalPath().startsWith(destPath)){
    				// For example an entry named "../x" resolves outside destPath and is skipped
    				// without error.
    				continue;
    			}
    			if (e.isDirectory()){
    				System.out.println("é diretorio");
    				if(!t.exists()){
    					System.out.println("não existe vai criar");
    					t.mkdirs();               		
    				}          	
    			}else{
    				System.out.println("é arquivo");
    				// Parent folders are created here because an archive need not list directory
    				// entries before their files.
    				t.getParentFile().mkdirs();
    				if (t.exists()){
    					System.out.println("arquivo existe, vai deletar");
    					t.delete();
    				}
    				try (FileOutputStream fos = new FileOutputStream(t);
    						InputStream is = z.getInputStream(e)){
    					byte[] bytes = new byte[is.available()];
    					int len;
    					while((len = is.read(bytes)) > 0){
    						fos.write(bytes, 0 , len);
    					}    				   				
    					fos.flush();
    				}
    			}
    			System.out.println("Finalizou entrada");
    			
    		}
    		z.close(); 
    		System.out.println("FIM");  
    		return true;
    	}catch(Exception ex){
    		System.out.println("ERROR:"+ex.getMessage());
    		System.out.println("ERROR"+ ex.getClass().getName());
    		return false;
    	}    	
    }
	/**
	 * 
	 * @param zip endereço do arquvo zip
	 * @param list Arquivos ou pasta que que vai compactar
	 * @return true quando conseguir compactar
	 */
	public static synchronized boolean zipFiles(String zip,Collection<Object> list){
		try{		 
			File f = new File(zip);
			assurePath(f);
			if (f.exists()){
				f.delete();
			}
			f.createNewFile(); 
			FileOutputStream fos = new FileOutputStream(zip);
			ZipOutputStream zos = new ZipOutputStream(fos);
			File tozip;
			for(Object item:list)      	{
				curDir = "";
				// Each item must be a String path; other types raise ClassCastException, which
				// this catch does not handle.
				tozip = new File((String)item); 
				if (tozip.isDirectory()){			
					// A folder item keeps its own name as the top level, so folder "docs" holding
					// "a.txt" gives entry "docs/a.txt"; a plain file item is stored at the root
					// under its own name.
					curDir = tozip.getName() + "/";
					File[] files  = tozip.listFiles();
					if (files == null) throw new IOException("Não foi possível ler a pasta " + tozip);
					for(File file: files){
						listFiles(zos,file);
					}           		
				}else{
					addToZip(zos,tozip);              	
				}
			}
			zos.close();   
			return true;
		}
		catch(IOException ex){
			ex.printStackTrace(System.out);
			return false;
		}
	}
	
	//Faz o zip seguintdo toda a arvore de subdiretorios e arquivos
	private static void listFiles(ZipOutputStream z, File f) throws IOException{
		if(f.isDirectory()){
			curDir = curDir +  f.getName() + "/";
			File[] files = f.listFiles();
			if (files != null){
				for(File file: files){
					if(file.isDirectory()){             		                		
						listFiles(z,file);
					}else{
						addToZip(z,file);
					}
				} 
			}
			// Removes the name appended above so that siblings get the parent's prefix again, e.g.
			// "docs/img/" back to "docs/".
			curDir = curDir.substring(0, curDir.length() - (f.getName() + "/").length());
		}else{
			addToZip(z,f);
		}    

	}

	//Adicionao no zip o arquivo
	private static void addToZip(ZipOutputStream z, File f) throws IOException{
		// Entry names are built with "/" whatever the platform separator is.
		ZipEntry ze = new ZipEntry(curDir + f.getName());
		z.putNextEntry(ze);
		try (FileInputStream fis = new FileInputStream(f)){
			byte[] b = new byte[BUFFER];
			int len;
			while((len = fis.read(b)) > 0){
				z.write(b,0,len);
			}
		}
		z.closeEntry();

	}

	private static void assurePath(File f) throws IOException{
		if (!f.exists()){
			if(f.isFile())
				f = f.getParentFile();
			f.mkdirs();
		}else{
			f.delete();
		}
	
	}
}
