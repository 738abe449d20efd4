#!/usr/bin/env python3
"""The build set: which files of src/main/java (and stubs/) compile together now, found by a
fixed-point compile (compile them all, leave out each file with an error, repeat until none).
Usage: python3 tools/build-set.py [REPO] [--write] [--only PREFIX...] [--verbose]
 - needs `mvn -q -o generate-sources` run first in REPO (R.java, unpacked AARs, classpath).
 - leaves out the files that README.md lists under its heading 'Classes that stay out of the build'
   (lines with a `src/main/java/...java` path in backticks).
 - prints the compiling set and, per removed file, its first error; --write puts the set into pom.xml
   between <!-- build set: begin --> and <!-- build set: end -->.
"""
import os, re, subprocess, sys, collections, tempfile, shutil
args=[a for a in sys.argv[1:]]
write='--write' in args; verbose='--verbose' in args
only=[]
if '--only' in args:
    i=args.index('--only'); only=args[i+1:]; args=args[:i]
args=[a for a in args if not a.startswith('--')]
repo=os.path.abspath(args[0] if args else '.')
os.chdir(repo)
src='src/main/java'
def walk(d):
    out=[]
    for dp,_,fs in os.walk(d):
        for f in fs:
            if f.endswith('.java'): out.append(os.path.join(dp,f))
    return sorted(out)
excluded=set()
if os.path.exists('README.md'):
    txt=open('README.md').read()
    m=re.search(r'## Classes that stay out of the build(.*?)(\n## |\Z)',txt,re.S)
    if m:
        for p in re.findall(r'`(src/main/java/[^`]+\.java)`',m.group(1)): excluded.add(p)
cands=[f for f in walk(src) if f not in excluded]
if only: cands=[f for f in cands if any(f.startswith(os.path.join(src,o)) for o in only)]
stubs=walk('stubs') if os.path.isdir('stubs') else []
gen=walk('target/generated-sources/r')
# class path
cpf='target/fp-classpath.txt'
if not os.path.exists(cpf) or os.path.getmtime(cpf)<os.path.getmtime('pom.xml'):
    subprocess.run(['mvn','-B','-q','-o','dependency:build-classpath','-Dmdep.outputFile='+cpf,'-Dmdep.includeScope=compile'],check=True)
cp=open(cpf).read().strip().split(':')
for d in sorted(os.listdir('target/aar-unpacked')):
    base=os.path.join('target/aar-unpacked',d)
    if os.path.exists(os.path.join(base,'classes.jar')): cp.append(os.path.join(base,'classes.jar'))
    libs=os.path.join(base,'libs')
    if os.path.isdir(libs): cp+= [os.path.join(libs,j) for j in sorted(os.listdir(libs)) if j.endswith('.jar')]
# android-all provided
android_all=[p for p in cp if 'android-all' in p]
if not android_all:
    import glob
    cp+=glob.glob(os.path.expanduser('~/.m2/repository/org/robolectric/android-all/15-robolectric-14663667-2/*.jar'))
cur=set(cands)|set(stubs)
first_err={}
out=tempfile.mkdtemp()
rnd=0
errre=re.compile(r'^(\S+\.java):(\d+): error: (.*)$',re.M)
while True:
    rnd+=1
    with open(os.path.join(out,'files'),'w') as fh:
        for f in sorted(cur)+gen: fh.write(f+'\n')
    shutil.rmtree(os.path.join(out,'cls'),ignore_errors=True)
    r=subprocess.run(['javac','-d',os.path.join(out,'cls'),'-proc:none','-implicit:none','-sourcepath',os.path.join(out,'none'),
        '-cp',':'.join(cp),'-encoding','UTF-8','-nowarn','-Xmaxerrs','1000000','-J-Xmx3g','@'+os.path.join(out,'files')],
        capture_output=True,text=True)
    bad={}
    for m in errre.finditer(r.stdout+r.stderr):
        f=os.path.relpath(m.group(1),repo) if os.path.isabs(m.group(1)) else m.group(1)
        bad.setdefault(f,m.group(2)+': '+m.group(3))
    genbad=[f for f in bad if f.startswith('target/')]
    if genbad:
        print('errors in generated files:',genbad[:5]); print((r.stdout+r.stderr)[:3000]); sys.exit(2)
    if r.returncode!=0 and not bad:
        print(r.stdout[-3000:],r.stderr[-3000:]); sys.exit(2)
    print(f'round {rnd}: {len(cur)} files, {len(bad)} with errors',file=sys.stderr)
    if not bad: break
    for f,e in bad.items():
        first_err.setdefault(f,e)
    cur-=set(bad)
ok=sorted(f for f in cur if f.startswith(src))
okstubs=sorted(f for f in cur if f.startswith('stubs'))
print(f'compiling: {len(ok)} of {len(cands)} src files, {len(okstubs)} of {len(stubs)} stub files')
removed=sorted(set(cands)-cur)
if verbose:
    for f in removed:
        if f in first_err: print('OUT',f,'::',first_err[f][:200])
else:
    with open('target/buildset-errors.txt','w') as fh:
        for f in removed: fh.write(f'{f} :: {first_err.get(f,"")}\n')
    print('first error of each file left out: target/buildset-errors.txt')
# compress into globs: a folder whose every (recursive) non-excluded file compiles -> folder/**
def compress(files, root, allfiles):
    allset=collections.defaultdict(set); okset=collections.defaultdict(set)
    for f in allfiles:
        d=os.path.dirname(os.path.relpath(f,root))
        while True:
            allset[d].add(f)
            if d=='' : break
            d=os.path.dirname(d)
    for f in files:
        d=os.path.dirname(os.path.relpath(f,root))
        while True:
            okset[d].add(f)
            if d=='': break
            d=os.path.dirname(d)
    res=[]; covered=set()
    for d in sorted(allset, key=lambda x:(x.count('/'),x)):
        if d=='' : continue
        if any(d==c or d.startswith(c+'/') for c in covered): continue
        if allset[d]==okset[d] and d.count('/')>=1:
            res.append(d+'/**'); covered.add(d)
    for f in files:
        rel=os.path.relpath(f,root)
        if not any(rel.startswith(c+'/') for c in covered): res.append(rel)
    return sorted(res)
allsrc=[f for f in walk(src)]
pats=compress(ok,src,allsrc)
# stubs: include whole packages by folder
spats=compress(okstubs,'stubs',stubs)
# tests: which of src/test/java compile against the build set (the others stay out of testCompile)
tests=walk('src/test/java')
tcpf='target/fp-test-classpath.txt'
if not os.path.exists(tcpf) or os.path.getmtime(tcpf)<os.path.getmtime('pom.xml'):
    subprocess.run(['mvn','-B','-q','-o','dependency:build-classpath','-Dmdep.outputFile='+tcpf,'-Dmdep.includeScope=test'],check=True)
tcp=cp+open(tcpf).read().strip().split(':')+[os.path.join(out,'cls')]
tcur=set(tests)
while tcur:
    with open(os.path.join(out,'tfiles'),'w') as fh:
        for f in sorted(tcur): fh.write(f+'\n')
    shutil.rmtree(os.path.join(out,'tcls'),ignore_errors=True)
    r=subprocess.run(['javac','-d',os.path.join(out,'tcls'),'-proc:none','-implicit:none','-sourcepath',os.path.join(out,'none'),
        '-cp',':'.join(tcp),'-encoding','UTF-8','-nowarn','-Xmaxerrs','100000','@'+os.path.join(out,'tfiles')],capture_output=True,text=True)
    bad=set()
    for m in errre.finditer(r.stdout+r.stderr):
        f=os.path.relpath(m.group(1),repo) if os.path.isabs(m.group(1)) else m.group(1)
        bad.add(f)
    if not bad: break
    tcur-=bad
tout=sorted(set(tests)-tcur)
print(f'tests: {len(tcur)} of {len(tests)} test files compile against the build set')
for f in tout: print('  test left out:',f)
shutil.rmtree(out,ignore_errors=True)
if write:
    pom=open('pom.xml').read()
    tl='\n'.join('            <testExclude>%s</testExclude>'%os.path.relpath(f,'src/test/java') for f in tout)
    pom=re.sub(r'(<!-- tests left out: begin -->).*?(\n\s*<!-- tests left out: end -->)',lambda m:m.group(1)+('\n'+tl if tl else '')+m.group(2),pom,flags=re.S)
    # a `$` in an include is no wildcard and matches no file name that holds it (Butter Knife's
    # `X$$ViewBinder.java`): `?` matches it
    lines='\n'.join('            <include>%s</include>'%p.replace('$','?') for p in pats+spats)
    new=re.sub(r'(<!-- build set: begin -->).*?(\n\s*<!-- build set: end -->)',lambda m:m.group(1)+'\n'+lines+m.group(2),pom,flags=re.S)
    open('pom.xml','w').write(new)
    print('pom.xml: wrote',len(pats)+len(spats),'include patterns')
