// Android build step, run by maven-scripting-plugin in the initialize phase (no Gradle and no Android SDK here).
// 1. Collects the whole dependency graph of the pom's dependencies, keeps the highest version of each
//    artifact (a version in dependencyManagement always wins) and replaces the project's dependencies with
//    that flat list; each AAR is unpacked and its classes.jar (and libs/*.jar) put on the class path.
// 2. Merges the app manifest with the libraries' <activity> entries and runs aapt over the app's and the
//    libraries' res, giving R.java (for every library package) and the resource apk.
// 3. Writes Robolectric's com/android/tools/test_config.properties into the test class path.
import org.apache.maven.artifact.versioning.ComparableVersion
import org.apache.maven.model.Dependency
import org.apache.maven.model.Exclusion
import org.apache.maven.plugin.internal.DefaultLegacySupport
import org.eclipse.aether.DefaultRepositorySystemSession
import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.artifact.DefaultArtifact
import org.eclipse.aether.collection.CollectRequest
import org.eclipse.aether.collection.DependencyGraphTransformer
import org.eclipse.aether.resolution.ArtifactRequest
import java.util.zip.ZipFile

def session = new DefaultLegacySupport().getSession()
def project = session.currentProject
def system = session.container.lookup(RepositorySystem)
def repoSession = new DefaultRepositorySystemSession(session.repositorySession)
repoSession.dependencyGraphTransformer = { node, ctx -> node } as DependencyGraphTransformer
def target = new File(project.build.directory)
def managed = project.dependencyManagement?.dependencies?.collectEntries { ["${it.groupId}:${it.artifactId}".toString(), it.version] } ?: [:]
def aetherDep = { Dependency d, String scope ->
    new org.eclipse.aether.graph.Dependency(new DefaultArtifact(d.groupId, d.artifactId, d.classifier ?: '', d.type == 'aar' ? 'aar' : 'jar', d.version), scope)
}

// 1. Highest version of every artifact reachable from the declared dependencies.
def declared = project.dependencies.findAll { it.scope != 'provided' }
def request = new CollectRequest(declared.collect { aetherDep(it, 'compile') }, null, project.remoteProjectRepositories)
def best = [:]
def seen = [] as Set
def visit
visit = { node ->
    if (!seen.add(System.identityHashCode(node))) return
    def a = node.artifact
    if (a != null) {
        def key = "${a.groupId}:${a.artifactId}".toString()
        def version = managed[key] ?: a.version
        if (!best[key] || new ComparableVersion(version) > new ComparableVersion(best[key].version)) best[key] = a.setVersion(version)
    }
    node.children.each { visit(it) }
}
visit(system.collectDependencies(repoSession, request).root)
def resolve = { a ->
    for (ext in [a.extension, a.extension == 'aar' ? 'jar' : 'aar']) {
        try {
            return system.resolveArtifact(repoSession, new ArtifactRequest(new DefaultArtifact(a.groupId, a.artifactId, a.classifier, ext, a.version), project.remoteProjectRepositories, null)).artifact
        } catch (Exception ignored) { }
    }
    return null
}
def flat = []
def aars = []
def addJar = { String g, String id, String v, File f, String scope ->
    def d = new Dependency(groupId: g, artifactId: id, version: v, scope: scope, systemPath: f.absolutePath)
    d.addExclusion(new Exclusion(groupId: '*', artifactId: '*'))
    flat << d
}
// A Kotlin-multiplatform root artifact is a stub (or an older single-platform release): its -jvm or
// -android artifact holds the classes.
best.keySet().removeAll(best.keySet().findAll { best.containsKey(it + '-jvm') || best.containsKey(it + '-android') })
best.values().sort { "${it.groupId}:${it.artifactId}" }.each { a ->
    def r = resolve(a)
    if (r == null) { println "[android] skipped ${a} (no jar or aar)"; return }
    if (r.extension == 'jar') { addJar(r.groupId, r.artifactId, r.version, r.file, 'system'); return }
    def dir = new File(target, "aars/${r.groupId}-${r.artifactId}-${r.version}")
    if (!dir.exists()) {
        def zip = new ZipFile(r.file)
        zip.entries().findAll { !it.directory }.each { e ->
            def out = new File(dir, e.name)
            out.parentFile.mkdirs()
            out.bytes = zip.getInputStream(e).bytes
        }
        zip.close()
    }
    if (new File(dir, 'classes.jar').exists()) addJar(r.groupId, r.artifactId, r.version, new File(dir, 'classes.jar'), 'system')
    new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }?.each {
        addJar(r.groupId, "${r.artifactId}-${it.name - '.jar'}", r.version, it, 'system')
    }
    aars << dir
}
project.dependencies.findAll { it.scope == 'provided' }.each { d ->
    def r = resolve(aetherDep(d, 'provided').artifact)
    addJar(r.groupId, r.artifactId, r.version, r.file, 'system')
}
project.dependencies.clear()
project.dependencies.addAll(flat)
project.dependencyArtifacts = null // Maven resolved the pom's list already: have it resolve the new one

// 2. Manifest and resources.
def basedir = project.basedir
def manifestOf = { File dir -> new File(dir, 'AndroidManifest.xml') }
def packages = [] as LinkedHashSet
def activities = []
def resDirs = []
aars.each { dir ->
    def m = manifestOf(dir)
    if (!m.exists()) return
    def text = m.text
    def pkg = (text =~ /package="([^"]+)"/)[0][1]
    def res = new File(dir, 'res')
    if (res.exists() && res.list().length > 0) {
        packages << pkg
        resDirs << res
        res.eachFileRecurse { f ->
            if (!f.name.endsWith('.xml')) return
            def t = f.text
            def fixed = t.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>').replaceAll(/\s*android:lStar="[^"]*"/, '').replaceAll(/<attr name="android:lStar"\s*\/>/, '')
            if (fixed != t) f.text = fixed
        }
    }
    (text =~ /(?s)<activity\b(?:[^>]*\/>|.*?<\/activity>)/).each { String act ->
        activities << act.replaceAll(/android:name="\.([^"]+)"/, "android:name=\"${pkg}.\$1\"")
    }
}
def androidDir = new File(target, 'android')
androidDir.mkdirs()
def merged = new File(androidDir, 'AndroidManifest.xml')
def appManifest = new File(basedir, 'src/main/AndroidManifest.xml').text
merged.text = appManifest.replace('</application>', activities.join('\n') + '\n    </application>')
def gen = new File(target, 'generated-sources/aapt')
gen.mkdirs()
def apk = new File(androidDir, 'resources.ap_')
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', merged.path,
           '-I', '/usr/share/android-framework-res/framework-res.apk', '-J', gen.path, '-F', apk.path,
           '--min-sdk-version', '24', '--target-sdk-version', '35', '-S', new File(basedir, 'src/main/res').path]
resDirs.each { cmd += ['-S', it.path] }
packages.remove('com.example.iptvplayer')
if (packages) cmd += ['--extra-packages', packages.join(':')]
def proc = cmd.execute()
def err = new StringBuffer()
proc.consumeProcessOutput(System.out, err)
if (proc.waitFor() != 0) throw new IllegalStateException("aapt failed:\n" + err)
project.addCompileSourceRoot(gen.path)
project.addCompileSourceRoot(new File(basedir, 'stubs').path)

// 3. Robolectric's resource configuration.
def config = new File(target, 'test-classes/com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = "android_merged_manifest=${merged.absolutePath}\nandroid_resource_apk=${apk.absolutePath}\nandroid_custom_package=com.example.iptvplayer\n"
