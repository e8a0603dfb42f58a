import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/** Copies the classes of each AAR's classes.jar and libs/*.jar into the class output folder. */
public class UnpackAars
{
	public static void main(String[] args) throws IOException
	{
		File[] aars = new File(args[0]).listFiles((dir, name) -> name.endsWith(".aar"));
		Path out = Path.of(args[1]);
		// listFiles gives null when args[0] is not a readable directory, and then nothing is
		// copied.
		if (aars == null)
			return;
		for (File aar : aars)
		{
			try (ZipFile zip = new ZipFile(aar))
			{
				for (ZipEntry entry : java.util.Collections.list(zip.entries()))
				{
					String name = entry.getName();
					if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar")))
						copyJar(zip.getInputStream(entry).readAllBytes(), out);
				}
			}
		}
	}

	static void copyJar(byte[] jar, Path out) throws IOException
	{
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(jar)))
		{
			for (ZipEntry entry; (entry = in.getNextEntry()) != null; )
			{
				// Directory entries are skipped because createDirectories makes parent folders as
				// each file needs them, and META-INF entries are left out.
				if (entry.isDirectory() || entry.getName().startsWith("META-INF/"))
					continue;
				Path target = out.resolve(entry.getName()).normalize();
				// An entry whose normalized path leaves the output folder, such as "../x.class",
				// or that is absolute, is not written.
				if (!target.startsWith(out))
					continue;
				Files.createDirectories(target.getParent());
				// The ZipInputStream ends at the end of the current entry, so the copy takes only
				// this entry's bytes.
				Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}
}
