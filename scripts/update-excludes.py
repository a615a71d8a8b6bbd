#!/usr/bin/env python3
"""Rewrites build-excludes.txt: the files of src/main/java and stubs/java that don't compile yet, each with the first
error that blocks it. Starts from every file in but those whose reason starts with '!', then compiles (kotlinc, then javac) what is left and takes out the
files with errors until the rest compiles. Runs `mvn -q generate-sources` first (libraries, R from the current res).
Usage: scripts/update-excludes.py"""
import os, re, subprocess, tempfile, glob

os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), '..'))
M = os.path.expanduser('~/.m2/repository')
K = '2.2.21'
KC = ':'.join([f'{M}/org/jetbrains/kotlin/kotlin-compiler-embeddable/{K}/kotlin-compiler-embeddable-{K}.jar',
               f'{M}/org/jetbrains/kotlin/kotlin-stdlib/{K}/kotlin-stdlib-{K}.jar',
               f'{M}/org/jetbrains/kotlin/kotlin-script-runtime/{K}/kotlin-script-runtime-{K}.jar',
               f'{M}/org/jetbrains/kotlin/kotlin-reflect/1.6.10/kotlin-reflect-1.6.10.jar',
               f'{M}/org/jetbrains/kotlin/kotlin-daemon-embeddable/{K}/kotlin-daemon-embeddable-{K}.jar',
               f'{M}/org/jetbrains/intellij/deps/trove4j/1.0.20200330/trove4j-1.0.20200330.jar',
               f'{M}/org/jetbrains/kotlinx/kotlinx-coroutines-core-jvm/1.8.0/kotlinx-coroutines-core-jvm-1.8.0.jar',
               f'{M}/org/jetbrains/annotations/13.0/annotations-13.0.jar'])
subprocess.run(['mvn', '-B', '-q', 'generate-sources'], check=True)
if not os.path.exists('target/cp.txt'):
    subprocess.run(['mvn', '-B', '-q', 'dependency:build-classpath', '-Dmdep.outputFile=target/cp.txt'], check=True)
CP = 'target/classes:' + open('target/cp.txt').read().strip()
R = sorted(glob.glob('target/generated-sources/r/**/*.java', recursive=True))
files = sorted(p for root in ('src/main/java', 'stubs/java') for p in glob.glob(root + '/**/*.*', recursive=True)
               if p.endswith(('.java', '.kt')))
out = {}  # path -> reason; a reason that starts with '!' was written by hand and stays
if os.path.exists('build-excludes.txt'):
    for line in open('build-excludes.txt'):
        path, _, why = line.partition('#')
        if path.strip() and why.strip().startswith('!'):
            out[path.strip()] = why.strip()

def errors(text, pattern):
    found = {}
    lines = text.splitlines()
    for i, line in enumerate(lines):
        m = re.match(pattern, line)
        if m and m.group(1) in files and m.group(1) not in found:
            why = m.group(2).strip()
            for nxt in lines[i + 1:i + 5]:
                if nxt.strip().startswith('symbol:'):
                    why += ' ' + ' '.join(nxt.split()[1:])
                    break
            found[m.group(1)] = why
    return found

while True:
    left = [f for f in files if f not in out]
    with tempfile.TemporaryDirectory() as tmp:
        k = subprocess.run(['java', '-Xmx3g', '-cp', KC, 'org.jetbrains.kotlin.cli.jvm.K2JVMCompiler', '-nowarn',
                            '-jvm-target', '17', '-no-stdlib', '-no-reflect', '-cp', CP, '-d', tmp + '/k'] + left + R,
                           capture_output=True, text=True)
        bad = errors(k.stdout + k.stderr, r'^(\S+\.kt):\d+:\d+: error: (.*)')
        crash = re.search(r'File being compiled: \S*?((?:src/main|stubs)/java/\S+\.kt)', k.stdout + k.stderr)
        if not bad and crash:
            bad = {crash.group(1): 'the Kotlin compiler fails on it (exception during IR lowering)'}
        elif not bad and k.returncode:
            raise SystemExit(k.stdout + k.stderr)
        if not bad:
            java = [f for f in left if f.endswith('.java')]
            os.makedirs(tmp + '/j')
            j = subprocess.run(['javac', '-J-Xmx3g', '-d', tmp + '/j', '-cp', tmp + '/k:' + CP, '-Xmaxerrs', '100000',
                                '-XDshould-stop.ifError=FLOW', '-nowarn', '-encoding', 'UTF-8'] + java + R,
                               capture_output=True, text=True)
            bad = errors(j.stdout + j.stderr, r'^(\S+\.java):\d+: error: (.*)')
    if not bad:
        break
    out.update(bad)
    print(f'{len(bad)} more left out, {len(out)} in all', flush=True)

with open('build-excludes.txt', 'w') as f:
    f.write('# Files left out of the build, each with the first error that blocks it (scripts/update-excludes.py).\n')
    for p in sorted(out):
        f.write(f'{p}  # {out[p]}\n')
print(f'{len(out)} of {len(files)} files left out')
