// Runs inside Maven (gmavenplus, phase generate-sources) after dependency resolution.
//  1. unpacks every resolved AAR into target/aars/<g>_<a>_<v>/
//  2. puts each AAR's classes.jar (and libs/*.jar) on Maven's compile/test class path
//     by switching the resolved artifact to a class-path "jar" handler and file
//  3. rewrites aapt2-only syntax of the AAR res/ dirs, runs aapt over src/main/res + all AAR res
//     -> app R.java + R.txt + target/android/resources.ap_ (binary resources), then one R.java per
//     library package from that AAR's R.txt with the app's ids
//  4. writes com/android/tools/test_config.properties for Robolectric's binary resource mode
//  5. mirrors src/main/java (less the files named in build-excluded.txt) and stubs/sdk into
//     target/included-src as symbolic links: the one source root kotlinc and javac compile
import org.apache.maven.artifact.DefaultArtifact
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import java.util.zip.ZipEntry
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import groovy.io.FileType

// -Dkey=value on the command line wins over <properties> in the pom
def props = new Properties()
props.putAll(project.properties)
props.putAll(session.userProperties)
def base = project.basedir
def target = new File(project.build.directory)
def aarRoot = new File(target, 'aars')
def androidOut = new File(target, 'android')
def rDir = new File(target, 'generated-sources/aapt')
androidOut.mkdirs(); rDir.mkdirs()

// -------- sources: src/main/java less build-excluded.txt, plus the SDK stand-ins of stubs/sdk --------
def excludedFile = new File(props['build.excluded'] ?: new File(base, 'build-excluded.txt').path)
def excluded = excludedFile.isFile() ? excludedFile.readLines('UTF-8')*.trim().findAll { it && !it.startsWith('#') } as Set : [] as Set
def included = new File(target, 'included-src')
included.deleteDir(); included.mkdirs()
[new File(base, 'src/main/java'), new File(base, 'stubs/sdk')].findAll { it.isDirectory() }.each { srcRoot ->
    srcRoot.eachFileRecurse(FileType.FILES) { f ->
        def rel = srcRoot.toPath().relativize(f.toPath()).toString()
        if (excluded.contains(base.toPath().relativize(f.toPath()).toString())) return
        def link = new File(included, rel)
        link.parentFile.mkdirs()
        Files.createSymbolicLink(link.toPath(), f.toPath().toAbsolutePath())
    }
}

def unzip = { File zip, File dest, Closure<Boolean> want ->
    def destPath = dest.canonicalFile.toPath()
    new ZipFile(zip).withCloseable { zf ->
        zf.entries().each { e ->
            if (e.directory || !want(e.name)) return
            def f = new File(dest, e.name)
            if (!f.canonicalFile.toPath().startsWith(destPath)) throw new IllegalStateException("bad entry ${e.name} in ${zip}")
            f.parentFile.mkdirs()
            f.withOutputStream { os -> os << zf.getInputStream(e) }
        }
    }
}

def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.addedToClasspath = true
jarHandler.language = 'java'
jarHandler.extension = 'jar'

def libs = []
def extraArtifacts = []
project.artifacts.findAll { it.type == 'aar' && it.file != null }.each { a ->
    def dir = new File(aarRoot, "${a.groupId}_${a.artifactId}_${a.version}")
    def stamp = new File(dir, '.unpacked')
    if (!stamp.exists() || stamp.text != a.file.path) {
        dir.deleteDir(); dir.mkdirs()
        unzip(a.file, dir, { true })
        stamp.text = a.file.path
    }
    def classes = new File(dir, 'classes.jar')
    if (classes.isFile()) {
        a.artifactHandler = jarHandler
        a.file = classes
    }
    new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }?.each { j ->
        def x = new DefaultArtifact(a.groupId, "${a.artifactId}__${j.name - '.jar'}", a.version, a.scope, 'jar', null, jarHandler)
        x.file = j
        extraArtifacts << x
    }
    def mf = new File(dir, 'AndroidManifest.xml')
    def pkg = mf.isFile() ? new groovy.xml.XmlSlurper(false, false).parse(mf).'@package'.text() : ''
    def res = new File(dir, 'res')
    def assets = new File(dir, 'assets')
    libs << [id: "${a.groupId}:${a.artifactId}", pkg: pkg, scope: a.scope, rtxt: new File(dir, 'R.txt'),
             res: (res.isDirectory() && res.list().length > 0) ? res : null,
             assets: (assets.isDirectory() && assets.list().length > 0) ? assets : null]
}
project.artifacts.addAll(extraArtifacts)

// -------- make aapt2-era library resources digestible for aapt (v1, Android 10) --------
// <macro> (aapt2 only): inlined wherever @macro/NAME is used; <id name=".."/>: -> <item type="id" ..>;
// <attr format=".." name="android:X"/> inside declare-styleable: format dropped; duplicate attrs
// in one declare-styleable: dropped.
def macros = [:]
libs.findAll { it.res }.each { l ->
    l.res.eachFileRecurse(FileType.FILES) { f ->
        if (f.parentFile.name.startsWith('values') && f.name.endsWith('.xml')) {
            def t = f.getText('UTF-8')
            if (t.contains('<macro')) (t =~ /(?s)<macro\s+name="([^"]+)"\s*>(.*?)<\/macro>/).each { m -> macros[m[1]] = m[2].trim() }
        }
    }
}
def expandMacros = { String t ->
    for (int i = 0; i < 5 && t.contains('@macro/'); i++)
        t = t.replaceAll(/@macro\/([A-Za-z0-9_.]+)/) { all, n -> macros.containsKey(n) ? macros[n] : all }
    t
}
def fixValues = { String t ->
    t = t.replaceAll(/(?s)<macro\s+name="[^"]+"\s*>.*?<\/macro>/, '')
    t = t.replaceAll(/<dimen\s+name="([^"]+)"\s*>\s*([0-9.]+%p?)\s*<\/dimen>/, '<item type="dimen" format="fraction" name="$1">$2</item>')
    t = t.replaceAll(/<id\s+name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
    t = t.replaceAll(/<id\s+name="([^"]+)"\s*>\s*<\/id>/, '<item type="id" name="$1"/>')
    t = t.replaceAll(/(?s)(<declare-styleable\b[^>]*>)(.*?)(<\/declare-styleable>)/) { all, open, body, close ->
        def seen = [] as Set
        body = body.replaceAll(/<attr\s+format="[^"]*"\s+name="(android:[^"]+)"\s*\/>/, '<attr name="$1"/>')
        body = body.replaceAll(/<attr\s+name="(android:[^"]+)"\s+format="[^"]*"\s*\/>/, '<attr name="$1"/>')
        body = body.replaceAll(/<attr\s+name="([^"]+)"\s*\/>/) { a, n -> seen.add(n) ? a : '' }
        open + body + close
    }
    t
}
libs.findAll { it.res }.each { l ->
    def out = new File(l.res.parentFile, 'res-aapt1')
    def stamp = new File(l.res.parentFile, 'res-aapt1.done')
    if (!stamp.isFile() || !out.isDirectory()) {
        out.deleteDir()
        l.res.eachFileRecurse(FileType.FILES) { f ->
            def o = new File(out, l.res.toPath().relativize(f.toPath()).toString())
            o.parentFile.mkdirs()
            if (!f.name.endsWith('.xml')) { Files.copy(f.toPath(), o.toPath(), StandardCopyOption.REPLACE_EXISTING); return }
            def t = f.getText('UTF-8')
            if (f.parentFile.name.startsWith('values')) t = fixValues(t)
            if (t.contains('@macro/')) t = expandMacros(t)
            o.setText(t, 'UTF-8')
        }
        // aapt v1 wants an id declared before a plain @id/x reference (aapt2 does not): declare them all
        def ids = [] as TreeSet
        def declared = [] as Set
        out.eachFileRecurse(FileType.FILES) { f ->
            if (!f.name.endsWith('.xml')) return
            def t = f.getText('UTF-8')
            if (f.parentFile.name.startsWith('values')) (t =~ /<item\s+type="id"\s+name="([^"]+)"/).each { m -> declared << m[1] }
            else (t =~ /@\+id\/([A-Za-z0-9_.]+)/).each { m -> ids << m[1] }
        }
        ids.removeAll(declared)
        if (ids) {
            new File(out, 'values').mkdirs()
            new File(out, 'values/aapt1_ids.xml').setText('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' +
                ids.collect { "    <item type=\"id\" name=\"${it}\"/>" }.join('\n') + '\n</resources>\n', 'UTF-8')
        }
        stamp.text = 'ok'
    }
    l.res = out
}

// -------- framework resource table for aapt -I --------
def framework = props['aapt.framework'] ?: ''
if (!framework) {
    // resources.arsc + AndroidManifest.xml of org.robolectric:android-all (API 34), unpacked by
    // maven-dependency-plugin; aapt (Android 10) reads this table, not the API 35 one.
    def fwDir = new File(target, 'android/framework')
    def apk = new File(androidOut, 'framework-res.apk')
    if (!apk.isFile() || apk.lastModified() < new File(fwDir, 'resources.arsc').lastModified()) {
        new ZipOutputStream(new FileOutputStream(apk)).withCloseable { zos ->
            ['AndroidManifest.xml', 'resources.arsc'].each { n ->
                zos.putNextEntry(new ZipEntry(n)); zos << new File(fwDir, n).bytes; zos.closeEntry()
            }
        }
    }
    framework = apk.path
}

// -------- aapt: R.java + binary resources --------
// main (non-test) libraries contribute resources; test-only AARs too (Robolectric loads them at run time)
def priority = (props['android.res.priority'] ?: '').split(',')*.trim().findAll { it }
def ordered = libs.findAll { it.res } .sort { l -> def i = priority.indexOf(l.id); i < 0 ? priority.size() : i }
def appPkg = props['android.package']
def libPkgs = libs.collect { it.pkg }.findAll { it && it != appPkg }.unique()
def apOut = new File(androidOut, 'resources.ap_')
def cmd = [props['aapt.exe'] ?: 'aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', new File(base, 'src/main/AndroidManifest.xml').path,
           '-I', framework,
           '-J', rDir.path,
           '-F', apOut.path,
           '--output-text-symbols', androidOut.path,
           '--custom-package', appPkg]
// library R classes are written below from each AAR's R.txt (much smaller than aapt's --extra-packages,
// which would copy every symbol into every package: ~290 MB of R.java for this dependency set)
def appRes = new File(base, 'src/main/res')
if (appRes.isDirectory()) cmd += ['-S', appRes.path]
ordered.each { cmd += ['-S', it.res.path] }
def appAssets = new File(base, 'src/main/assets')
if (appAssets.isDirectory()) cmd += ['-A', appAssets.path]
// aapt v1 takes a single -A; library assets are left out (none of the tested AARs has any)
(props['aapt.extraArgs'] ?: '').split(/\s+/).findAll { it }.each { cmd << it }

def inputsStamp = new File(androidOut, 'aapt.cmd')
long newest = new File(base, 'src/main/AndroidManifest.xml').lastModified()
if (appRes.isDirectory()) appRes.eachFileRecurse { f -> newest = Math.max(newest, f.lastModified()) }
if (appAssets.isDirectory()) appAssets.eachFileRecurse { f -> newest = Math.max(newest, f.lastModified()) }
def upToDate = inputsStamp.isFile() && inputsStamp.text == cmd.join(' ') && apOut.isFile() && apOut.lastModified() >= newest
if (!upToDate) {
    log.info("aapt: ${ordered.size()} library res dirs, ${libPkgs.size()} library R packages, -I ${framework}")
    rDir.deleteDir(); rDir.mkdirs()
    def p = new ProcessBuilder(cmd).redirectErrorStream(true).start()
    def out = p.inputStream.text
    def rc = p.waitFor()
    if (rc != 0) {
        new File(androidOut, 'aapt.log').text = out
        throw new IllegalStateException("aapt failed (${rc}):\n" + out.readLines().findAll { it =~ /(?i)error/ }.take(40).join('\n'))
    }
    inputsStamp.text = cmd.join(' ')
} else {
    log.info('aapt: up to date')
}
// -------- R.java for every library package: its R.txt symbols with the app's final ids --------
def appSymbols = [:]   // "type name" -> [javaType, value]
new File(androidOut, 'R.txt').eachLine('UTF-8') { line ->
    def m = line =~ /^(int(?:\[\])?) (\w+) (\S+) (.*)$/
    if (m) appSymbols["${m[0][2]} ${m[0][3]}"] = [m[0][1], m[0][4]]
}
if (!upToDate) {
    def done = [appPkg] as Set
    libs.each { l ->
        if (!l.pkg || !done.add(l.pkg)) return
        def rtxt = l.rtxt
        if (rtxt == null || !rtxt.isFile() || rtxt.length() == 0) return
        def byType = new TreeMap<String, List<String>>()
        rtxt.eachLine('UTF-8') { line ->
            def m = line =~ /^(int(?:\[\])?) (\w+) (\S+) /
            if (!m) return
            def sym = appSymbols["${m[0][2]} ${m[0][3]}"]
            if (sym == null) return
            byType.computeIfAbsent(m[0][2]) { [] } << "    public static ${sym[0]} ${m[0][3]} = ${sym[1]};".toString()
        }
        def sb = new StringBuilder("package ${l.pkg};\n\n/** Generated from ${l.id} R.txt with the app's resource ids. */\npublic final class R {\n")
        byType.each { t, fields ->
            sb << "  public static final class ${t} {\n" << fields.unique().join('\n') << "\n  }\n"
        }
        sb << "}\n"
        def f = new File(rDir, l.pkg.replace('.', '/') + '/R.java')
        f.parentFile.mkdirs()
        f.setText(sb.toString(), 'UTF-8')
    }
}
project.addCompileSourceRoot(rDir.path)

// -------- Robolectric build-system API (binary resources) --------
def cfg = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
def p = new Properties()
p['android_merged_manifest'] = new File(base, 'src/main/AndroidManifest.xml').absolutePath
p['android_resource_apk'] = apOut.absolutePath
p['android_custom_package'] = appPkg
cfg.withWriter { p.store(it, 'generated by tools/android-prep.groovy') }
