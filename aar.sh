# Run by maven-antrun-plugin with the paths of all resolved AARs: unpack them, add their classes to
# target/classes, compile app + AAR resources with aapt 10 (Debian) into target/app.ap_ and R classes.
set -e; cd target; rm -rf aar res gen; mkdir -p aar classes gen
for a; do unzip -qo $a -d aar/${a##*/}; unzip -qo aar/${a##*/}/classes.jar -d classes; done
# aapt 10 predates res/navigation, <id name=".."/> and forward "@id/" references: compile the graphs
# as res/xml plus navigation/NAME aliases, and rewrite the rest into what aapt 10 accepts.
cp -r ../src/main/res res; mkdir -p res/xml; mv res/navigation/* res/xml; rmdir res/navigation
ls ../src/main/res/navigation | sed -e 's,\(.*\)\.xml,<item type="navigation" name="\1">@xml/\1</item>,' \
  -e '1i<resources>' -e '$a</resources>' > res/values/navigation.xml
sed -i -e 's,<id ,<item type="id" ,g' -e 's,"@id/,"@+id/,g' $(find res aar/*/res -name '*.xml')
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S res $(printf ' -S %s' aar/*/res) \
  -I /usr/share/android-framework-res/framework-res.apk -J gen -F app.ap_ \
  --extra-packages $(cat aar/*/AndroidManifest.xml | grep -o ' package="[^"]*' | cut -d'"' -f2 | paste -sd:)
javac -nowarn -d classes $(find gen -name R.java)
