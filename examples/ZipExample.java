import java.util.Arrays;

import br.com.galtato.ZipUtils.ZipUtils;

// zip ARQUIVO CAMINHO... compacta os caminhos; unzip ARQUIVO DESTINO descompacta o arquivo
public class ZipExample {
	public static void main(String[] args) {
		boolean ok = args[0].equals("zip")
				? ZipUtils.zipFiles(args[1], Arrays.asList((Object[]) args).subList(2, args.length))
				: ZipUtils.unzipFiles(args[1], args[2]);
		System.out.println(args[0] + ": " + ok);
		System.exit(ok ? 0 : 1);
	}
}
