// Run by gmavenplus-plugin in generate-sources (`project` and `log` are bound by the plugin).
// Maven puts no AAR on a class path and knows nothing of Android resources, so this script:
//  1. unzips every AAR dependency to target/aar/<group>-<file>/, after running Jetifier over every
//     non-androidx AAR (android.support.* -> androidx.*, as AGP's android.enableJetifier=true does);
//  2. unzips its classes.jar (+ libs/*.jar) into target/classes, or target/test-classes for
//     test-scoped AARs, so javac and Surefire both see the classes;
//  3. runs Debian's aapt over src/main/res + every AAR's res/: target/resources.ap_ plus R.java
//     for the app package and every library package (target/generated-sources/r, a source root);
//  4. writes Robolectric's com/android/tools/test_config.properties into target/test-classes.
import com.android.tools.build.jetifier.core.config.ConfigParser
import com.android.tools.build.jetifier.core.utils.Log
import com.android.tools.build.jetifier.core.utils.LogLevel
import com.android.tools.build.jetifier.processor.FileMapping
import com.android.tools.build.jetifier.processor.Processor

def FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'   // Debian: android-framework-res (API 29)
File base = project.basedir, out = new File(project.build.directory)
File classes = new File(project.build.outputDirectory), testClasses = new File(project.build.testOutputDirectory)
File aarRoot = new File(out, 'aar'), rDir = new File(out, 'generated-sources/r'), fwExt = new File(out, 'framework-ext')
[aarRoot, rDir, fwExt].each { it.deleteDir(); it.mkdirs() }

ant.project.buildListeners*.messageOutputLevel = 1                       // only warnings from Ant tasks
def unzip = { File zip, File dest -> ant.unzip(src: zip, dest: dest, overwrite: true) }
def run = { List<String> cmd ->
    def p = cmd.execute(); def err = new StringBuilder(); p.consumeProcessOutput(System.out, err)
    int rc = p.waitFor()
    // the framework extension below makes aapt warn once per use of its ids: harmless
    err.readLines().findAll { !(it =~ /beyond type entryCount|entry count inconsistent/) }.each { System.err.println it }
    if (rc != 0) throw new IllegalStateException("${cmd[0..1]} failed with exit code $rc")
}

Log.INSTANCE.currentLevel = LogLevel.ERROR
def jetifier = Processor.getField('Companion').get(null).createProcessor3(   // Kotlin companion object
        ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null)
def res = [], pkgs = [], assets = []
project.artifacts.findAll { it.type == 'aar' }.each { a ->     // in resolution order: dependents before dependencies
    File dir = new File(aarRoot, "${a.groupId}-${a.file.name}"), aar = a.file
    if (!a.groupId.startsWith('androidx.')) {                  // as AGP: androidx itself is never jetified
        aar = new File(aarRoot, "jetified-${a.groupId}-${a.file.name}")
        jetifier.transform2([new FileMapping(a.file, aar)] as Set, true, false)
    }
    unzip(aar, dir)
    ([new File(dir, 'classes.jar')] + (new File(dir, 'libs').listFiles() ?: []).findAll { it.name.endsWith('.jar') })
        .findAll { it.file }.each { unzip(it, a.scope == 'test' ? testClasses : classes) }
    if (a.scope == 'test') return
    File r = new File(dir, 'res')
    if (r.directory && r.listFiles().any { it.list() }) {
        // aapt2-era syntax that aapt v1 rejects: <id name=".."/>, and a format on a redeclared android: attr
        r.eachFileRecurse { f ->
            if (f.parentFile.name.startsWith('values') && f.name.endsWith('.xml'))
                f.text = f.text.replaceAll(/<id name="([^"]*)"\s*\/>/, '<item type="id" name="$1"/>')
                               .replaceAll(/<attr (?:format="[^"]*" )?name="(android:[^"]*)"(?: format="[^"]*")?/, '<attr name="$1"')
        }
        res += ['-S', r.path]
    }
    if (new File(dir, 'assets').directory) assets += ['-A', new File(dir, 'assets').path]
    File rTxt = new File(dir, 'R.txt')
    if (rTxt.file && rTxt.length() > 0) pkgs << (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
}

// Framework attributes newer than API 29 that androidx uses, with their public ids taken from
// android.R.attr of SDK 35 (android-all); packaged as a second "android" package for aapt -I.
new File(fwExt, 'AndroidManifest.xml').text = '<manifest package="android"/>'
new File(fwExt, 'res/values').mkdirs()
new File(fwExt, 'res/values/attrs.xml').text = '''<resources>
  <attr name="windowSplashScreenBackground" format="color"/>
  <attr name="windowSplashScreenAnimatedIcon" format="reference"/>
  <attr name="windowSplashScreenAnimationDuration" format="integer"/>
  <attr name="windowSplashScreenIconBackgroundColor" format="color"/>
  <attr name="lStar" format="float"/>
  <public type="attr" name="windowSplashScreenBackground" id="0x0101062c"/>
  <public type="attr" name="windowSplashScreenAnimatedIcon" id="0x0101062d"/>
  <public type="attr" name="windowSplashScreenAnimationDuration" id="0x0101062e"/>
  <public type="attr" name="windowSplashScreenIconBackgroundColor" id="0x01010630"/>
  <public type="attr" name="lStar" id="0x01010647"/>
</resources>'''
run(['aapt', 'package', '-f', '-x', '-M', "$fwExt/AndroidManifest.xml", '-S', "$fwExt/res", '-F', "$out/framework-ext.apk"])

File manifest = new File(base, 'src/main/AndroidManifest.xml'), appAssets = new File(base, 'src/main/assets')
run(['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest.path, '-S', "$base/src/main/res"] + res
    + (appAssets.directory ? ['-A', appAssets.path] : []) + assets
    + ['-I', "$out/framework-ext.apk", '-I', FRAMEWORK,             // the extension first: its attr type is longer
       '-J', rDir.path, '-F', "$out/resources.ap_"] + (pkgs ? ['--extra-packages', pkgs.unique().join(':')] : []))
project.addCompileSourceRoot(rDir.path)
// stubs/: stand-ins for what no registry serves (main code), and the stub API server (tests, exec:java)
project.addCompileSourceRoot(new File(base, 'stubs/lib').path)
project.addTestCompileSourceRoot(new File(base, 'stubs/server/java').path)

File cfg = new File(testClasses, 'com/android/tools/test_config.properties'); cfg.parentFile.mkdirs()
cfg.text = """android_merged_manifest=${manifest.absolutePath}
android_resource_apk=${new File(out, 'resources.ap_').absolutePath}
android_custom_package=${(manifest.text =~ /package="([^"]+)"/)[0][1]}
"""
